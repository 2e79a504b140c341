package com.soldaro.BreakTheRoad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** Race result: the seconds taken over 500 m, and the opponent's name where one is given. */
public class AfterRacing extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_racing);
		Intent intent = getIntent();
		TextView time = (TextView) findViewById(R.id.time);
		// A missing "time" extra shows as 0.
		time.setText(intent.getDoubleExtra("time", 0) + "초");
		String targetName = intent.getStringExtra("targetName");
		// Without a "targetName" extra, as after a solo race, the name field is left unset.
		if (targetName != null) {
			TextView name = (TextView) findViewById(R.id.targetName);
			name.setText("VS " + targetName);
		}
	}
}
