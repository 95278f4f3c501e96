// Stand-in for the channel SDK (not rebuilt): the answer of a real-name query.
package com.shjuhe.sdk.callback;

public interface RealNameCallBack {
    void onResult(int code, String message);
}
