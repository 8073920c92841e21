/*
 * Callback contract for a command run: success with its command string, failure with a reason, or
 * progress text.
 */
package com.dalvadex.popular.act.videocompress;

public interface CompressListener {
    void onExecSuccess(String cmd);

    void onExecFail(String reason);

    void onExecProgress(String progress);

}
