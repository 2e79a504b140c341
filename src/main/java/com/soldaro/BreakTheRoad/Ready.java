/*
 * Shows the ready layout without a title bar, then closes itself 1.5 seconds later when a delayed
 * message reaches a handler that calls finish.
 */
package com.soldaro.BreakTheRoad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class Ready extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ready);
		
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				finish();
				
			}
		}; handler.sendEmptyMessageDelayed(0, 1500);
	}

}
