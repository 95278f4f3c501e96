// Stand-in for the channel SDK (not rebuilt): the answer of the channel's exit dialog.
package com.shjuhe.sdk.callback;

public interface ExitListener {
    void onConfirm();

    void onCancel();
}
