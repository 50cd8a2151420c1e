/*
 * Dialog that collects an activation code and has XGActivationCode verify it against the given
 * auth info. An empty entry is rejected locally. While a check is running the confirm button is
 * disabled, and a failed check re-enables it and shows the message. A passed check closes the
 * dialog and reports ActivatedSuccess to XGActivationCode's listener. Cancelling the dialog
 * reports ActivatedFail instead.
 */
package com.syverio.client.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syverio.client.api.utils.RUtils;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.activationcode.XGVerifyActivationCodeListener;

/**
 * Asks for the activation code the SDK server wants (answer 4000) and has it verified. Only a
 * verified code lets the login go on (ActivatedSuccess); leaving the dialog fails it.
 */
public class XGActivationDialog extends Dialog {

    /**
     * This must be an Activity: the verify callbacks cast it to post their UI work.
     */
    private final Context context;
    private EditText et_activation_code;
    private TextView tv_activation_msg;
    private Button bt_activation_confirm;

    public XGActivationDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RUtils.getLayout(context, "syverio_activation_dialog"));
        // Touching outside cannot close the dialog, so the only way out without a code is back,
        // which fires the cancel listener below.
        setCanceledOnTouchOutside(false);
        et_activation_code = (EditText) findViewById(RUtils.getId(context, "et_activation_code"));
        tv_activation_msg = (TextView) findViewById(RUtils.getId(context, "tv_activation_msg"));
        bt_activation_confirm = (Button) findViewById(RUtils.getId(context, "bt_activation_confirm"));
        // Only a cancel reports failure. The dismiss() after a passed check does not fire this
        // listener, so success is never followed by a failure report.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                XGActivationCode.getXgActivationCodeListener().ActivatedFail(XGActivationCode.INPUT_ACTIVATION_CODE,
                        RUtils.getString(context, "syverio_activation_code_required"));
            }
        });
    }

    public void show(final String authInfo) {
        bt_activation_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = et_activation_code.getText().toString().trim();
                // The code is trimmed first, so "  " counts as empty and no request is sent.
                if (TextUtils.isEmpty(code)) {
                    tv_activation_msg.setText(RUtils.getString(context, "syverio_activation_code_empty"));
                    return;
                }
                // Disabled until the check answers, so repeated taps cannot send several checks at
                // once.
                bt_activation_confirm.setEnabled(false);
                XGActivationCode.getInstance().verifyXGActivationCode(context, authInfo, code, new XGVerifyActivationCodeListener() {
                    @Override
                    public void verifyActivationCodeSuccess() {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                // The dialog is closed before the success is reported, so the
                                // login flow continues without the dialog on screen.
                                dismiss();
                                XGActivationCode.getXgActivationCodeListener().ActivatedSuccess();
                            }
                        });
                    }

                    @Override
                    public void verifyActivationCodeFail(final String msg) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                // The server's message replaces any earlier hint, and the button
                                // is enabled again so the user can retry.
                                tv_activation_msg.setText(msg);
                                bt_activation_confirm.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
        show();
    }
}
