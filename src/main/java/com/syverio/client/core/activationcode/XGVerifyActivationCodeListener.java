/*
 * Result of checking one entered activation code; failure carries the text to show.
 */
package com.syverio.client.core.activationcode;

public interface XGVerifyActivationCodeListener {
    void verifyActivationCodeSuccess();

    void verifyActivationCodeFail(String msg);
}
