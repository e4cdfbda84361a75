/*
 * Shows a navigation menu of text items, each wired in onCreate to open another screen, an
 * external web page or a logout prompt. Most items start their target activity and then finish
 * this one, so the menu does not stay on the back stack. The toolbar back arrow and the logout
 * dialog's OK button both go through onBackPressed, which stores a logged-out status and restarts
 * the task at Login. onUserInteraction and onResume share the application object's timer flag:
 * interaction clears it, and if it is set on resume the stored app token is dropped and Login is
 * opened.
 */
package com.quavano.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.quavano.ui.airline.AirtimeSelectionActivity;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.unitywallet.LoginWallet;
import com.quavano.ui.util.Util;

import geofence.activities.ActivityLocationList;

public class NavigationActivity extends AppCompatActivity {
	TextView txtLogout, txtAccount, txtCheckBal, txtFlightBooking, txtNearbyMe,
			txtTransHistory, txtAbout, txtAccountOpening, txtHelp, txtSwitch,
			txtProfile;
	String url = "https://accounts.bank.example/";
	/**
	 * Static so the OK and Cancel handlers, which are created before the dialog exists, can reach
	 * it when clicked; OK sets it back to null after dismissing.
	 */
	static CustomDialog dialog = null;

	public Unity getApp() {
		return (Unity) this.getApplication();
	}

	/**
	 * Runs on every touch, key or trackball event delivered to this activity, so each interaction
	 * calls touch() and clears the finished flag that onResume checks.
	 */
	public void onUserInteraction() {
		super.onUserInteraction();
		getApp().touch();
		getApp().setTimerFinished(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the flag is set on return, the timer is touched, the flag cleared and the saved
		// "apptoken" string removed before Login is opened.
		if (getApp().isTimerFinished()) {
			getApp().touch();
			getApp().setTimerFinished(false);

			Util.removeStringData(this, "apptoken");

			Intent loginIntent = new Intent(NavigationActivity.this, Login.class);

			// CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
			// Login becomes its root and Back from Login cannot return here.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_navigation);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);

		setSupportActionBar(myToolbar);
		getSupportActionBar().setTitle(null);

		myToolbar.setNavigationIcon(getResources().getDrawable(
				R.drawable.back_arrow));
		myToolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow goes through the overridden onBackPressed, so pressing it logs
				// out rather than returning to a previous screen.
				onBackPressed();

			}
		});

		txtAccountOpening = (TextView) findViewById(R.id.txtAccountOpening);
		txtAccountOpening.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens the url field in whichever app handles ACTION_VIEW for it; this item does
				// not finish the menu, so Back returns here.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		txtProfile = (TextView) findViewById(R.id.txtProfile);
		txtProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentPro = new Intent(NavigationActivity.this,
						MyProfileActivity.class);

				startActivity(intentPro);
				// finish() after startActivity removes the menu, so Back from the profile screen
				// does not reopen it; the other screen items below follow the same pattern.
				finish();
			}
		});

		txtTransHistory = (TextView) findViewById(R.id.txtTransHistory);
		txtTransHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No screen is opened here; the alert's own button finishes the menu once the user
				// acknowledges the coming-soon message.
				AlertHelper.Alert(
						getString(R.string.coming_soon_feature),
						NavigationActivity.this, new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
			}
		});

		txtAccount = (TextView) findViewById(R.id.txtAccount);
		txtAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentAccount = new Intent(NavigationActivity.this,
						AccountManagement.class);

				startActivity(intentAccount);
				finish();

			}
		});

		txtCheckBal = (TextView) findViewById(R.id.txtCheckBal);
		txtCheckBal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentCheck = new Intent(NavigationActivity.this,
						UnityCheckBalance.class);

				startActivity(intentCheck);
				finish();

			}
		});

		txtFlightBooking = (TextView) findViewById(R.id.txtFlightBooking);
		txtFlightBooking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NavigationActivity.this,
						AirtimeSelectionActivity.class));
				finish();
			}
		});

		txtHelp = (TextView) findViewById(R.id.txtHelp);
		txtHelp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentHelp = new Intent(NavigationActivity.this,
						UnityHelpActivity.class);

				startActivity(intentHelp);
				finish();

			}
		});

		txtAbout = (TextView) findViewById(R.id.txtAbout);
		txtAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentAbout = new Intent(NavigationActivity.this,
						AboutActivity.class);

				startActivity(intentAbout);
				finish();

			}
		});

		txtNearbyMe = (TextView) findViewById(R.id.txtNearbyMe);
		txtNearbyMe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(NavigationActivity.this,
						ActivityLocationList.class));
				finish();
			}
		});

		txtSwitch = (TextView) findViewById(R.id.txtSwitchWallet);
		txtSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentWallet = new Intent(NavigationActivity.this,
						LoginWallet.class);

				startActivity(intentWallet);
				finish();

			}
		});

		txtLogout = (TextView) findViewById(R.id.txtLogout);
		txtLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both buttons are built in code and handed to CustomDialog; their listeners read
				// the static dialog field, which is assigned only after both buttons exist.
				final Button butOK = new Button(NavigationActivity.this);
				butOK.setText(getResources()
						.getString(android.R.string.ok));

				butOK.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
						// Confirming logout reuses onBackPressed, which saves the logged-out
						// status and restarts at Login.
						onBackPressed();
					}
				});

				Button butCancel = new Button(NavigationActivity.this);
				butCancel.setText(getResources().getString(
						android.R.string.cancel));

				butCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Cancel only closes the dialog; the field keeps that instance until the
						// next logout tap replaces it.
						dialog.cancel();

					}
				});

				dialog = new CustomDialog(NavigationActivity.this,
						"Unity Mobile", getResources().getString(
								R.string.app_logout_msg), butOK, butCancel,
						null);
				dialog.show();

			}
		});

	}

	/**
	 * Replaces the default back behaviour: super is never called, so leaving by Back always
	 * records "loggedOut" under "loginStatus" and replaces the task with Login.
	 */
	public void onBackPressed() {

		Util.SaveStringData(NavigationActivity.this, "loginStatus", "loggedOut");
		Intent intent = new Intent(NavigationActivity.this, Login.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();

	}

}
