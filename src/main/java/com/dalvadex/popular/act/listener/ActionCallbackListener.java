package com.dalvadex.popular.act.listener;

/**
 * 异步操作的回调: onSuccess(T) 成功, onFailure(errorEvent, message) 失败
 */
public interface ActionCallbackListener<T> extends com.dalvadex.core_lib.ActionCallbackListener<T> {
}
