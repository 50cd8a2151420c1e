/*
 * Outcome of the activation step: success lets login continue, failure carries a code and message.
 */
package com.syverio.client.core.activationcode;

public interface XGActivationCodeListener {
    void ActivatedSuccess();

    void ActivatedFail(int code, String msg);
}
