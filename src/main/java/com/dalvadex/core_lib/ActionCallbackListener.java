/*
 * Callback that receives either a typed result or error type and event strings.
 */
package com.dalvadex.core_lib;

/**
 * <p>
 * 功能：activity访问接口层接口
 * </p>
 *
 **/
public interface ActionCallbackListener<T> {
    public void onSuccess(T object);

    public void onFailure(String errorType, String errorEvent);
}
