/*
 * Runs the wallet screen for paying a utility bill. onCreate builds the Retrofit Api on a client
 * with 180-second timeouts, reads the biller's name, alias and asset image from the launching
 * intent, and wires up the logout icon and the submit button. send() validates the form and shows
 * a confirmation dialog; on OK it posts the payload string from WalletBillPaymentsPayload through
 * api.jsonReceiver. The callback records the transaction in DBHand, may save a favourite, and
 * shows the status message. onResume refills the one-entry account spinner from the stored wallet
 * number and sends the user to Login once the application's timer has finished.
 */
package com.quavano.ui.unitywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.db.Utility;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletBillPaymentsPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.StatusExtractor;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayWalletUtilities extends ActionBarActivity  {
	
	Spinner accountSpinner;
	String[] accountTypeSelectedValues;
    String[] companySelectedValues;
	String response, serviceId;
	LayoutInflater mInflater;
	DBHand dbHelper;
    ArrayAdapter accountAdapter;
	EditText pinField, amountField, serviceIdField, confirmServiceId;
	MethodsStore theStore;
	String company, amount, accountType, pin, scrambledPin, conServiceId, alias;
	ProgressDialog mProgressDialog;
	/**
	 * Backing list for accountAdapter; onResume replaces its contents with the stored wallet number, so
	 * after every resume the spinner offers exactly one account.
	 */
	List<String> myAccounts = new ArrayList<String>();
	PayloadGenerator generator;
	Button submitButton;
	ImageView imageLogout;
	/**
	 * A field, so the Cancel button's listener, which is created before the dialog is assigned, can
	 * still reach the dialog when it is clicked.
	 */
	CustomDialog dialog = null;
	TextView lblElectricityDistro;
	ImageView imgDistro;
	String imageUrl, billerName, billerAlias;
	CheckBox chkFaves;
	TextView txtFavTitle;

    /**
     * Casts the Application to Unity, so the app's application class must be Unity or this cast
     * throws ClassCastException.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Each touch reports activity to the application and clears the finished flag, so a later
        // onResume does not end the session.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the application reports the timer finished, the stored apptoken is removed and
        // Login is started in a cleared task, which replaces this screen's back stack.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);

            Util.removeStringData(this, "apptoken");

            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Rebuilds the list on each resume; accountAdapter already exists because onCreate always runs
        // before the first onResume.
        myAccounts.clear();

        myAccounts.add(Util.internationalizeNumber(Util
                .retriveStringData(this, "walletPhoneNumber")));

        accountAdapter.notifyDataSetChanged();
    }

    Api api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_wallet_utilities);

		HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
		// Full request and response bodies are logged only when the app is built debuggable; other
		// builds log nothing.
		logger.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
				? HttpLoggingInterceptor.Level.BODY
				: HttpLoggingInterceptor.Level.NONE);

		new okhttp3.OkHttpClient.Builder()
				.addInterceptor(logger)
				.build();

		// Retrofit asks converter factories in the order they are added, so StringConverterFactory
		// is consulted before Gson for every body.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Util.gatewayUrl("https://www.etranzact.net/MobileGate/"))
				.client(new okhttp3.OkHttpClient.Builder()
						.connectTimeout(180, TimeUnit.SECONDS)
						.readTimeout(180, TimeUnit.SECONDS)
						.writeTimeout(180, TimeUnit.SECONDS)
						.addInterceptor(logger)
						.build())
				.addConverterFactory(new StringConverterFactory())
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		// This is the only client send() uses, so it must exist before the submit button can be
		// pressed.
		api = retrofit.create(Api.class);


		Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
		imgDistro = (ImageView) findViewById(R.id.imgDistro);

		txtFavTitle = (TextView) findViewById(R.id.txtCheck);
		chkFaves = (CheckBox) findViewById(R.id.chkFaves);

		accountSpinner = (Spinner) findViewById(R.id.spnAccount);

        accountAdapter = new ArrayAdapter<String>(this,R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

		pinField = (EditText) findViewById(R.id.txtPin);

		amountField = (EditText) findViewById(R.id.txtAmount);
		// send() strips commas from this field before building the payload, so grouping commas in
		// the text are tolerated.
		amountField.addTextChangedListener(new NumberTextWatcher(amountField));
		serviceIdField = (EditText) findViewById(R.id.txtServiceId);
		confirmServiceId = (EditText) findViewById(R.id.txtConfirmServiceId);


		imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);

		imageLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On OK the login status is set to loggedOut, Login opens in a fresh task and this
				// activity finishes; Cancel only cancels the shared dialog.
				Button butOK = new Button(PayWalletUtilities.this);
				butOK.setText(getResources().getString(android.R.string.ok));
				butOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.SaveStringData(PayWalletUtilities.this,
								"loginStatus", "loggedOut");

						Intent intent = new Intent(PayWalletUtilities.this,
								Login.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				});

				Button butCancel = new Button(PayWalletUtilities.this);
				butCancel.setText(getResources().getString(
						android.R.string.cancel));
				butCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog = new CustomDialog(PayWalletUtilities.this, "Unity Wallet",
						getResources().getString(R.string.app_logout_msg),
						butOK, butCancel, null);
				dialog.show();
			}
		});

		submitButton = (Button) findViewById(R.id.btnSend);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		// The launching intent must supply URL, BillerName and BillerAlias: URL names a file in
		// the app's assets, and BillerAlias goes into every payment payload.
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("URL");
		billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

		Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
		lblElectricityDistro.setText(billerName);
	}
	
	/**
	 * Builds the multi-line confirmation text; the amount is shown as typed, so an entry of
	 * "1,500" appears with its comma, while the payload gets "1500".
	 */
	public String composeConfirmationMessage(String billerName, String phoneNum, String amount, String myAccount, String serviceId) {
		
		String message = "Biller - " + billerName + "\nReceiver's Mobile No - " + phoneNum +
				"\nAmount -  " + amount + "\nAccount To Use - " + myAccount + 
				"\nService Id -" + serviceId;
		
		return message;
		
	}
	
	/**
	 * Hides the soft keyboard only when some view has focus, because the window token is taken
	 * from that view.
	 */
	public void hideKeyboard() {
	    // Check if no view has focus:
	    View view = this.getCurrentFocus();
	    if (view != null) {
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}


	/**
	 * Checks run in this order: empty fields, then a service ID mismatch, then, if the favourite
	 * box is ticked, an empty favourite name, then a PIN that is not exactly four characters. For
	 * example, PIN "123" only triggers the alert. Only when every check passes are the progress
	 * and confirmation dialogs shown.
	 */
	private void send() {
        hideKeyboard();
		// Both IDs are trimmed, so " 123 " and "123" count as matching.
		serviceId = serviceIdField.getText().toString().trim();
		conServiceId = confirmServiceId.getText().toString().trim();
		pin = pinField.getText().toString();
	if( !validateInputFields()) {
		AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);
	} else if(!serviceId.equals(conServiceId)) {
			AlertedHelper.Alert("Please confirm your service id",this);
	}
	else if (chkFaves.isChecked()){
			if(TextUtils.isEmpty(txtFavTitle.getText())) {
				AlertedHelper.Alert("Please enter a name to save favorite as", this);
			} else if(pin.length() == 4 && (pin != null) && (!pin.equals(""))){
				// The dbHelper assigned here is the one the response callback later uses to record
				// the transaction.
				dbHelper = DBHand.getInstance(PayWalletUtilities.this);
				alias = EtzModel.WalletAlias;
				// The stored wallet number serves as both the paying account and the receiver's
				// number.
				final String myAccount = Util.retriveStringData(this, "walletPhoneNumber");
				final String phoneNum = Util.retriveStringData(this, "walletPhoneNumber");
				String newamount = amountField.getText().toString();
				// "1,500" becomes "1500" for the payload; the confirmation still shows "1,500".
				this.amount = newamount.replace(",", "");
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.confirmation_entries))
						.setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, myAccount, serviceId))
						.setNegativeButton("Cancel", null)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mProgressDialog = new ProgressDialog(PayWalletUtilities.this);
								mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								WalletBillPaymentsPayload payload = new WalletBillPaymentsPayload(alias, myAccount,
										phoneNum, PayWalletUtilities.this.amount, serviceId, billerAlias, pin);

								// The payload string and the phone number go to jsonReceiver;
								// enqueue runs the call asynchronously, and Retrofit on Android
								// delivers the callbacks on the main thread.
								String finalPayload = payload.toUrlRsaPayload();

								api.jsonReceiver(phoneNum, finalPayload)
										.enqueue(new retrofit2.Callback<JsonResponse>() {
											@Override
											public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
												if(response.errorBody() == null) {
													JsonResponse res = response.body();

													int status = res.getStatus();

													// Status 0, or any status of 1000 or more, counts as
													// success. For example, 1000 records the transaction
													// and returns to the bills screen, while 5 only
													// shows the server's message.
													if(status == 0 || status >= 1000) {
														if(mProgressDialog != null && mProgressDialog.isShowing()){
															mProgressDialog.dismiss();
														}
														DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

														String date = df.format(Calendar.getInstance().getTime());

														// The transaction is stored under billerName plus "
														// Utility", with the current time in the "dd-MM-yyyy
														// h:mm a" pattern and the server's status message.
														dbHelper.addTransaction(new Transactions(billerName + " Utility", date, res.getStatusMessage()));
														// The favourite is saved only after a successful
														// payment, titled with the text the user entered.
														if(chkFaves.isChecked()) {
															WalletFaves.create(getApplicationContext(), new WalletFaves.Create.BILLER(
																	phoneNum, billerAlias, serviceId, txtFavTitle.getText().toString()));
														}


														new AlertDialog.Builder(PayWalletUtilities.this).setMessage(res.getStatusMessage())
																.setPositiveButton(
																		"OK",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				// OK opens PayWalletBillsActivity and finishes this
																				// one, so Back does not return to the filled-in
																				// form.
																				Intent intentBack = new Intent(PayWalletUtilities.this, PayWalletBillsActivity.class);
																				startActivity(intentBack);
																				finish();
																			}
																		}).show();
													} else {
														if(mProgressDialog != null && mProgressDialog.isShowing()){
															mProgressDialog.dismiss();
														}
														new AlertDialog.Builder(PayWalletUtilities.this).setMessage(res.getStatusMessage())
																.setPositiveButton("OK", null)
																.show();
													}
												} else {
													if(mProgressDialog != null && mProgressDialog.isShowing()){
														mProgressDialog.dismiss();
													}
													AlertedHelper.Alert("Server error. Please retry the operation again.", PayWalletUtilities.this);
												}
											}

											@Override
											public void onFailure(Call<JsonResponse> call, Throwable t) {
												// Covers network errors and failures to convert the
												// response; the user sees the throwable's localized
												// message.
												if(mProgressDialog != null && mProgressDialog.isShowing()){
													mProgressDialog.dismiss();
												}
												new AlertDialog.Builder(PayWalletUtilities.this)
														.setTitle("Network or Server error")
														.setMessage(t.getLocalizedMessage())
														.setPositiveButton("OK", null)
														.show();
											}
										});
							}
						}).show();
			} else {
			AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);

		}
	} else if(pin.length() == 4 && (pin != null) && (!pin.equals(""))){
			dbHelper = DBHand.getInstance(PayWalletUtilities.this);
			final String myAccount = Util.retriveStringData(this, "walletPhoneNumber");
			final String phoneNum = Util.retriveStringData(this, "walletPhoneNumber");
			alias = EtzModel.WalletAlias;
			String newamount = amountField.getText().toString();
			this.amount = newamount.replace(",", "");;
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.confirmation_entries))
					.setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, myAccount, serviceId))
					.setNegativeButton("Cancel", null)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mProgressDialog = new ProgressDialog(PayWalletUtilities.this);
							mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
							mProgressDialog.setCancelable(false);
							mProgressDialog.show();
							WalletBillPaymentsPayload payload = new WalletBillPaymentsPayload(alias, myAccount,
									phoneNum, PayWalletUtilities.this.amount, serviceId, billerAlias, pin);

							String finalPayload = payload.toUrlRsaPayload();

							api.jsonReceiver(phoneNum, finalPayload)
									.enqueue(new retrofit2.Callback<JsonResponse>() {
										@Override
										public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
											if(response.errorBody() == null) {
												JsonResponse res = response.body();

												int status = res.getStatus();

												// The same success rule as above: status 0 or at
												// least 1000.
												if(status == 0 || status >= 1000) {
													if(mProgressDialog != null && mProgressDialog.isShowing()){
														mProgressDialog.dismiss();
													}
													DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

													String date = df.format(Calendar.getInstance().getTime());

													dbHelper.addTransaction(new Transactions(billerName + " Utility", date, res.getStatusMessage()));
													if(chkFaves.isChecked()) {
														WalletFaves.create(getApplicationContext(), new WalletFaves.Create.BILLER(
																phoneNum, billerAlias, serviceId, txtFavTitle.getText().toString()));
													}

													new AlertDialog.Builder(PayWalletUtilities.this).setMessage(res.getStatusMessage())
															.setPositiveButton(
																	"OK",
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			Intent intentBack = new Intent(PayWalletUtilities.this, PayWalletBillsActivity.class);
																			startActivity(intentBack);
																			finish();
																		}
																	}).show();
												} else {
													if(mProgressDialog != null && mProgressDialog.isShowing()){
														mProgressDialog.dismiss();
													}
													new AlertDialog.Builder(PayWalletUtilities.this).setMessage(res.getStatusMessage())
															.setPositiveButton("OK", null)
															.show();
												}
											} else {
												if(mProgressDialog != null && mProgressDialog.isShowing()){
													mProgressDialog.dismiss();
												}
												AlertedHelper.Alert("Server error. Please retry the operation again.", PayWalletUtilities.this);
											}
										}

										@Override
										public void onFailure(Call<JsonResponse> call, Throwable t) {
											if(mProgressDialog != null && mProgressDialog.isShowing()){
												mProgressDialog.dismiss();
											}
											new AlertDialog.Builder(PayWalletUtilities.this)
													.setTitle("Network or Server error")
													.setMessage(t.getLocalizedMessage())
													.setPositiveButton("OK", null)
													.show();
										}
									});
						}
					}).show();
		} else {
		AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);

	}

	}

	/**
	 * Only checks that the service ID, amount and PIN are non-empty, so a field holding only
	 * spaces passes here.
	 */
	public boolean validateInputFields() {

		boolean verified = true;

		if (TextUtils.isEmpty(serviceIdField.getText())
				|| TextUtils.isEmpty(amountField.getText())
				|| TextUtils.isEmpty(pinField.getText())) {
			verified = false;
		}

		return verified;
	}

	/**
	 * Fetches a URL off the main thread and returns the raw text. onPostExecute uses dbHelper, so
	 * dbHelper must already have been assigned through send().
	 */
	private class UtilitiesAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			String html = Util.runUrl(params[0]);

			return html;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(PayWalletUtilities.this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.progress_dialog_loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected void onPostExecute(String result) {
			String statusMessage;
			// The raw result is kept in the response field, so the OK listener can test it after
			// the dialog closes.
			response = result;
			super.onPostExecute(result);

			StatusExtractor statusExtractor = new StatusExtractor(
					PayWalletUtilities.this, result);

			statusMessage = statusExtractor.getStatusMessage();

			mProgressDialog.dismiss();

			// Add transactions
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

			String date = df.format(Calendar.getInstance().getTime());

			// Unlike the Retrofit path, this stores the whole raw response as the transaction's
			// message.
			dbHelper.addTransaction(new Transactions(billerName + " Utility",
					date, response));

			new AlertDialog.Builder(PayWalletUtilities.this).setMessage(
					statusMessage)
					.setPositiveButton("OK", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Success is a case-insensitive substring match on "success",
							// "congrats" or "received"; any other response simply goes back.
							if (response.toLowerCase().contains("success")
									|| response.toLowerCase().contains(
											"congrats")
									|| response.toLowerCase().contains(
											"received")) {
								// When checkUtilitiesBeneficiary returns false for the trimmed
								// service ID, the screen goes back without offering to save.
								if (!dbHelper
										.checkUtilitiesBeneficiary(serviceIdField
												.getText().toString().trim())) {

									onBackPressed();

								} else if ((getIntent().getStringExtra("ben_acc_no") == null)
										|| (getIntent().getStringExtra(
												"ben_acc_no").equals(""))
										&& (response.toLowerCase().contains(
												"success"))
										|| (response.toLowerCase().contains(
												"congrats"))
										|| (response.toLowerCase().contains(
												"received"))) {

									// Offers to save the beneficiary. OK reads the name from
									// cutom_dialog's name_of_account_holder field and stores a
									// Utility with company, service ID and that name. Both buttons
									// then go back.
									mInflater = getLayoutInflater();

									View customView = mInflater.inflate(
											R.layout.cutom_dialog, null);

									AlertDialog.Builder builder = new AlertDialog.Builder(
											PayWalletUtilities.this);
									builder.setView(customView);
									builder.setTitle("Save this beneficiary? "
											+ serviceIdField.getText()
													.toString());
									builder.setPositiveButton("OK",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													EditText ben_name = (EditText) ((AlertDialog) dialog)
															.findViewById(R.id.name_of_account_holder);

													dbHelper.addUtility(new Utility(
															company,
															serviceIdField
																	.getText()
																	.toString()
																	.trim(),
															ben_name.getText()
																	.toString()));

													onBackPressed();

												}
											});

									builder.setNegativeButton("Cancel",
											new OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													
													onBackPressed();

												}
											});

									builder.create();

									builder.show();
								} else {
									onBackPressed();
								}
							} else {

								onBackPressed();

							}

						}
					}).show();

		}
	}
}
