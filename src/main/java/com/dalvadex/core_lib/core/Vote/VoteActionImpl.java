package com.dalvadex.core_lib.core.Vote;

/**
 * 描述：投票接口实现
 */
public class VoteActionImpl implements VoteAction {
}
