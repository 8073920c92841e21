package com.dalvadex.popular.act.seckill;

/**
 * MainSecKillAct 的第二个标签页: 优质发布列表 (PublishHighQualityFmt)
 */
public class SecKillFmt extends PublishHighQualityFmt {
}
