package th.zenbeno.loginsdk;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
	@Override
	protected void attachBaseContext(Context ctx) {
      super.attachBaseContext(ctx);
  }
}
