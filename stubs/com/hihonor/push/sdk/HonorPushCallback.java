// Stand-in for Honor's push SDK (not served here): the answer of an asynchronous call.
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String msg);
}
