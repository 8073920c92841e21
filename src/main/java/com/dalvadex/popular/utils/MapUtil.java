/*
 * Opens navigation or route planning in an installed map app. It builds a custom-scheme URI and
 * fires an ACTION_VIEW intent pinned to that app's package. Callers can check isInstallByRead
 * first, because startActivity throws ActivityNotFoundException when nothing handles the pinned
 * package.
 */
package com.dalvadex.popular.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 调起第三方地图 App 导航 (高德 com.autonavi.minimap, 百度 com.baidu.BaiduMap)
 */
public class MapUtil {

    /**
     * 通过包的数据目录判断 App 是否已安装
     */
    public static boolean isInstallByRead(String packageName) {
        // Tests only whether the app's data directory path exists under /data/data; the package
        // manager is not queried.
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * 高德地图导航: androidamap://navi
     */
    public static void goToNaviActivity(Context context, String sourceApplication, String poiname, String lat, String lon, String dev, String style) {
        StringBuilder sb = new StringBuilder("androidamap://navi?sourceApplication=").append(sourceApplication);
        // poiname is optional and dropped when blank, while lat, lon, dev and style are always
        // appended.
        if (!StringUtils.isEmpty(poiname)) {
            sb.append("&poiname=").append(poiname);
        }
        sb.append("&lat=").append(lat).append("&lon=").append(lon).append("&dev=").append(dev).append("&style=").append(style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 百度地图路线规划: baidumap://map/direction, 空的参数不传
     */
    public static void goToBaiduActivity(Context context, String origin, String destination, String mode, String region, String origin_region,
                                         String destination_region, String coord_type, String zoom, String src) {
        // destination always comes first, and each other pair is added only when its value is
        // non-blank. For example, origin "" with mode "driving" gives
        // ...?destination=X&mode=driving.
        StringBuilder sb = new StringBuilder("baidumap://map/direction?destination=").append(destination);
        String[][] opts = {{"origin", origin}, {"mode", mode}, {"region", region}, {"origin_region", origin_region},
                {"destination_region", destination_region}, {"coord_type", coord_type}, {"zoom", zoom}, {"src", src}};
        for (String[] o : opts) {
            if (!StringUtils.isEmpty(o[1])) {
                sb.append('&').append(o[0]).append('=').append(o[1]);
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
        intent.setPackage("com.baidu.BaiduMap");
        context.startActivity(intent);
    }
}
