/*
 * Logs in a user who was never activated, so the login is held at XGActivationDialog. The tests
 * check that an unissued code is refused with a message and nothing reaching the game. Once a code
 * is issued, it lets the login through with the user's uid. Cancelling the dialog fails the login.
 */
package com.syverio.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.syverio.client.api.SYVERIO;
import com.tencent.tmgp.jxqy.R;
import com.syverio.client.core.dialog.XGActivationDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.SdkEndpoints;

public class LoginGateTest extends CoreTestBase {
	/**
	 * Types the code into the dialog and presses confirm, as a player would.
	 */
	private void enter(Dialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.et_activation_code)).setText(code);
		dialog.findViewById(R.id.bt_activation_confirm).performClick();
	}

	@Test
	public void aNewUserNeedsAnIssuedActivationCodeBeforeTheLoginReachesTheGame() throws Exception {
		startGame();
		SYVERIO.getInstance().login(activity, "");
		await(() -> ShadowDialog.getLatestDialog() instanceof XGActivationDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog.findViewById(R.id.tv_activation_msg);

		enter(dialog, "NOT-ISSUED");
		await(() -> message.getText().toString().equals("invalid activation code"));
		// An empty game list shows that the login is still held and the game heard nothing.
		assertTrue(game.isEmpty());

		SdkEndpoints.issueActivationCode("CODE-1");
		enter(dialog, "CODE-1");
		await(() -> game.size() == 1);
		assertTrue(game.get(0), game.get(0).startsWith("login 200 ") && game.get(0).contains(uid));
		assertEquals(SYVERIO.USER_STATE_LOGIN, SYVERIO.getInstance().getUserState());
	}

	@Test
	public void leavingTheCodeDialogFailsTheLogin() throws Exception {
		startGame();
		SYVERIO.getInstance().login(activity, "");
		await(() -> ShadowDialog.getLatestDialog() instanceof XGActivationDialog);
		ShadowDialog.getLatestDialog().cancel();
		await(() -> game.size() == 1);
		// The failure carries code 1600 and channel code 4000, as "loginFail code channelCode".
		assertEquals("loginFail 1600 4000", game.get(0));
	}
}
