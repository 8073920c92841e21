package com.dalvadex.core_lib.core.Vote;

/**
 * 描述：投票接口
 */
public interface VoteAction {
}
