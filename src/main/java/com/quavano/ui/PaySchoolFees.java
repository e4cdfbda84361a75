/*
 * Shows the school-fees layout with an options menu. Like the other payment screens, it restarts
 * the shared Unity idle timer on each interaction and, on resume, removes "apptoken" and starts
 * Login as a new task if the timer has finished.
 */
package com.quavano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.quavano.ui.app.Unity;
import com.quavano.ui.util.Util;

public class PaySchoolFees extends ActionBarActivity {

	public Unity getApp() {
		return (Unity) getApplication();
	}


	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		getApp().touch();
		getApp().setTimerFinished(false);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (getApp().isTimerFinished()) {
			getApp().touch();
			getApp().setTimerFinished(false);
			Util.removeStringData(this, "apptoken");
			Intent loginIntent = new Intent(this, Login.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_school_fees);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pay_school_fees, menu);
		return true;
	}

	/**
	 * The settings item is reported as handled but does nothing; any other item goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
