/*
 * Starts MainActivity when it is created; it does not finish itself, so it stays on the back
 * stack.
 */
package com.tencent.tmgp.jxqy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ObbRefreshActivity extends Activity {
	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		
   		Intent i = new Intent();
   	    i.setClass(ObbRefreshActivity.this, MainActivity.class);
   	    startActivity(i);
   	}	
}
