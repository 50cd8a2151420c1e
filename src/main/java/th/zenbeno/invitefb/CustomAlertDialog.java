/*
 * Builds and shows a themed dialog holding strMessage with a single button labelled strButton,
 * whose click only dismisses it, then centers the message text and gives it a minimum height.
 */
package th.zenbeno.invitefb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A message with one button that closes it.
 */
public class CustomAlertDialog {

	public void customAlertDialog(Context context, String strMessage, String strButton) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		alertDialog.setMessage(strMessage);
		alertDialog.setPositiveButton(strButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The message TextView is looked up after show(), once the dialog has built its views; the
		// builder offers no way to set its gravity or height.
		AlertDialog alert = alertDialog.show();
		TextView textView = (TextView) alert.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		textView.setMinHeight(120);
	}
}
