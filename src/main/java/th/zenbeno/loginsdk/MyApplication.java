/*
 * Forwards the application's attach, create and terminate callbacks to one helper object: after
 * the platform's own work on attach and create, and before it on terminate.
 */
package th.zenbeno.loginsdk;

import android.app.Application;
import android.content.Context;

import com.syverio.client.core.utils.XGApplicationUtils;

public class MyApplication extends Application {
	private final XGApplicationUtils xgApplicationUtils = new XGApplicationUtils();

	@Override
	protected void attachBaseContext(Context ctx) {
      super.attachBaseContext(ctx);
      xgApplicationUtils.onApplicationAttachBaseContext(this);
  }

	@Override
	public void onCreate() {
		super.onCreate();
		xgApplicationUtils.onApplicationCreate(this);
	}

	@Override
	public void onTerminate() {
		xgApplicationUtils.onTerminate();
		super.onTerminate();
	}
}
