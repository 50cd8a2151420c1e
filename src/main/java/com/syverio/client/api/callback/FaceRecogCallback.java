/*
 * Reports the outcome of face recognition: success, cancellation, or failure with a code and a
 * message.
 */
package com.syverio.client.api.callback;

public interface FaceRecogCallback {
    void onFaceRecogSuccess();

    void onFaceRecogCancel();

    void onFaceRecogFail(int code, String msg);
}
