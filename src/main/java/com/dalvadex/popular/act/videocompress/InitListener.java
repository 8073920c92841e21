/*
 * Callback contract for a load step: success, or failure with a message.
 */
package com.dalvadex.popular.act.videocompress;

public interface InitListener {
    void onLoadSuccess();

    void onLoadFail(String message);


}
