/*
 * Opens feedback on an activity with three text parameters.
 */
package com.syverio.client.api;

import android.app.Activity;

public interface IFeedback {
    void xgFeedBack(Activity activity, String param1, String param2, String param3);
}
