/*
 * Lets the user pay a biller. onCreate reads the biller name, alias and logo path from the
 * launching intent and builds a Retrofit Api with three-minute timeouts; onResume refills the
 * account spinner from stored strings. verify() sends a BillQueryPayload for the entered service
 * id and only shows the returned status message. send() validates the form, asks for confirmation,
 * then posts a BillPaymentsPayload through the same api.jsonReceiver call; a success is logged
 * through DBHand, optionally saved as a favourite, and leads back to PayBillsActivity. User
 * interaction and onResume share the app-wide idle timer on Unity.
 */
package com.quavano.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.db.Utility;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.BillPaymentsPayload;
import com.quavano.ui.retrofit.payloads.BillQueryPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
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

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayRemittaActivity extends ActionBarActivity {

	static CustomDialog dialog = null;
	EditText amountField,confirmServiceId,pinField, serviceIdField;
	CheckBox chkFaves;
	/**
	 * These fields are shared between send() and its callbacks: alias, serviceId and pin are
	 * written just before the dialogs and requests that read them, so they hold the values from
	 * the latest button press.
	 */
	String pin, serviceId, conServiceId,scrambledPin, amount,response,alias,billerName,billerAlias,accountType,company,imageUrl;
	String[] accountTypeSelectedValues,companySelectedValues;
	ImageView imageNav,imgDistro,imageLogout;
	TextView lblElectricityDistro, txtFavTitle;
	Spinner accountSpinner;
	Button submitButton,verify;
	ArrayAdapter accountAdapter;
	ProgressDialog mProgressDialog;
	DBHand dbHelper;
	LayoutInflater mInflater;
	MethodsStore theStore;
	/**
	 * Backing list for accountAdapter; onResume clears and refills it in place, so the adapter
	 * keeps the same list object and only needs notifyDataSetChanged.
	 */
	List<String> myAccounts = new ArrayList<>();
	PayloadGenerator generator;
	Api api;

	public Unity getApp() {
		return (Unity) getApplication();
	}


	/**
	 * Every touch or key press restarts the shared idle timer and clears its finished flag, so the
	 * timeout in onResume is counted from the last interaction.
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		getApp().touch();
		getApp().setTimerFinished(false);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// If the idle timer finished while the screen was away, the stored "apptoken" is removed
		// and Login starts as a new task that clears the back stack. The timer is restarted first
		// so the next screen does not time out at once.
		if (getApp().isTimerFinished()) {
			getApp().touch();
			getApp().setTimerFinished(false);
			Util.removeStringData(this, "apptoken");
			Intent loginIntent = new Intent(this, Login.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(loginIntent);
		}
		// Rebuilds the account list from "accSize" and the entries "acc0" to "acc{size-1}"; with
		// accSize "3" the spinner shows acc0, acc1 and acc2 in that order. This runs on every
		// resume, so accounts stored while away appear on return.
		myAccounts.clear();
		int size = Integer.parseInt(Util.retriveStringData(PayRemittaActivity.this, "accSize"));
		for (int j = 0; j < size; j++) {
			myAccounts.add(Util.retriveStringData(PayRemittaActivity.this, "acc" + j));
		}
		accountAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_remitta);
		HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
		// Full request and response bodies are logged only when the app's debuggable flag is set;
		// otherwise the interceptor logs nothing.
		logger.setLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
				? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
		new OkHttpClient.Builder().addInterceptor(logger).build();
		// The client actually used by Retrofit allows 60 * 3 = 180 seconds each to connect, read
		// and write. The string converter is added before Gson, so Retrofit asks it first for each
		// type.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
				.client(new OkHttpClient.Builder()
						.connectTimeout(60 * 3, TimeUnit.SECONDS)
						.readTimeout(60 * 3, TimeUnit.SECONDS)
						.writeTimeout(60 * 3, TimeUnit.SECONDS)
						.addInterceptor(logger)
						.build())
				.addConverterFactory(new StringConverterFactory())
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		api = retrofit.create(Api.class);
		Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
		setSupportActionBar(localToolbar);
		getSupportActionBar().setTitle(null);
		localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
		localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				onBackPressed();
			}
		});

		lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
		imgDistro = (ImageView) findViewById(R.id.imgDistro);
		txtFavTitle = (TextView) findViewById(R.id.txtCheck);
		chkFaves = (CheckBox) findViewById(R.id.chkFaves);
		accountSpinner = (Spinner) findViewById(R.id.spnAccount);
		// The adapter wraps myAccounts, which is still empty here; onResume fills it after
		// onCreate returns.
		accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
		accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
		pinField = (EditText) findViewById(R.id.txtPin);
		amountField = (EditText) findViewById(R.id.txtAmount);
		// The amount field is formatted as it is typed; send() strips commas from its text before
		// building the payment payload.
		amountField.addTextChangedListener(new NumberTextWatcher(amountField));
		serviceIdField = (EditText) findViewById(R.id.txtServiceId);
		confirmServiceId = (EditText) findViewById(R.id.txtConfirmServiceId);
		imageNav = (ImageView) findViewById(R.id.imgNavIcon);
		imageNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentNav = new Intent(PayRemittaActivity.this, NavigationActivity.class);

				startActivity(intentNav);
			}
		});
		submitButton = (Button) findViewById(R.id.btnSend);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		verify = (Button) findViewById(R.id.verify);
		verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verify();
			}
		});
		// The biller name, the biller alias and the logo path under the app's assets come from the
		// launching intent; billerAlias is sent in both the query and payment payloads, and
		// billerName labels the confirmation and transaction records.
		Intent intent = getIntent();
		imageUrl = intent.getStringExtra("URL");
		billerName = intent.getStringExtra("BillerName");
		billerAlias = intent.getStringExtra("BillerAlias");
		Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
		lblElectricityDistro.setText(billerName);
	}


	/**
	 * Hides the soft keyboard for whichever view has focus; if nothing has focus there is no
	 * window token to use, so it does nothing.
	 */
	public void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * Checks the service id against the biller before paying. The id must be non-empty and match
	 * the confirmation field, and an account must be selected; only then is the request sent with
	 * a blocking progress dialog.
	 */
	private void verify() {
		hideKeyboard();
		serviceId = serviceIdField.getText().toString().trim();
		conServiceId = confirmServiceId.getText().toString().trim();

		if (TextUtils.isEmpty(serviceId)) {
			AlertHelper.Alert(
					"Service Id is empty", PayRemittaActivity.this);
		} else if (!serviceId.equals(conServiceId)) {
			AlertHelper.Alert("Please validate your service Id",
					PayRemittaActivity.this);
		} else {
			String custId = serviceId;
			if (accountSpinner.getSelectedItem() == null) {
				AlertHelper.Alert("Please select an account to use", PayRemittaActivity.this);
				return;
			}
			alias = accountSpinner.getSelectedItem().toString();
			// Drops the first six characters of the selected account entry and sends the rest as
			// the account; an entry shorter than six characters would throw
			// StringIndexOutOfBoundsException.
			String myAcc = alias.substring(6);
			String myNum = Util.retriveStringData(PayRemittaActivity.this, "phonenumber");
			mProgressDialog = new ProgressDialog(PayRemittaActivity.this);
			mProgressDialog.setMessage(getResources().getString(
					R.string.progress_dialog_loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			BillQueryPayload payload = new BillQueryPayload(alias, myAcc, myNum, billerAlias, custId);
			// Success only shows the status message. Both failure handlers offer Retry, which
			// resends the query, or Proceed, which just closes the alert; verification never
			// blocks sending.
			api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog) {
				@Override
				protected void onTransactionSuccess(JsonResponse res) {
					new AlertDialog.Builder(PayRemittaActivity.this)
							.setMessage(res.getStatusMessage())
							.setPositiveButton("OK", null)
							.show();
				}
				@SuppressLint("MissingSuperCall")
				@Override
				protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
					new AlertDialog.Builder(context)
							.setTitle("Could not verify")
							.setMessage(res.getStatusMessage())
							.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									retry(call);
								}
							}).setNegativeButton("Proceed", null)
							.show();
				}
				@SuppressLint("MissingSuperCall")
				@Override
				protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
					new AlertDialog.Builder(context)
							.setTitle("Could not verify")
							.setMessage(t.getLocalizedMessage())
							.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									retry(call);
								}
							}).setNegativeButton("Proceed", null)
							.show();
				}
				// A Retrofit Call runs only once, so Retry enqueues a clone with this same
				// callback object; a repeated failure opens the same alert again and the user can
				// keep retrying.
				private void retry(Call<JsonResponse> call) {
					if (pd != null && !pd.isShowing()) {
						pd.show();
					}
					call.clone().enqueue(this);
				}
			});
		}
    }

	/**
	 * Builds the four-line text of the payment confirmation dialog; send() passes the user's
	 * stored phone number as the second value and the amount as typed, with commas.
	 */
	public String composeConfirmationMessage(String distributor,String orderCode,String amount, String accountNUmber) {
		return "Biller - " + distributor + "\n" +
				"Receiver's Mobile No - " + orderCode + "\n" +
				"Amount -  " + amount + "\n" +
				"Account To Use - " + accountNUmber;
	}

	/**
	 * Collects and checks the payment form, then shows a confirmation dialog; the payment is
	 * posted only when OK is pressed. The checks run in a fixed order and the first one that fails
	 * shows its alert and stops.
	 */
	private void send() {
        hideKeyboard();
        serviceId = serviceIdField.getText().toString().trim();
        conServiceId = confirmServiceId.getText().toString().trim();
        pin = pinField.getText().toString();
        if (!validateInputFields()) {
            AlertHelper.Alert(
                getResources().getString(R.string.ensure_fields), PayRemittaActivity.this);
        } else if (!serviceId.equals(conServiceId)) {
            AlertHelper.Alert("Please confirm your service id",
                    PayRemittaActivity.this);

        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())) {
            AlertHelper.Alert(
                    "Please enter a name to save favorite as",
                    PayRemittaActivity.this);
        }else if (!(pin.length() == 4) || pin == null || pin.equals("")) {
            AlertHelper.Alert(
                    "Please specify a valid pin.\nPin must be 4 digits",
                    PayRemittaActivity.this);
        } else {
            dbHelper = DBHand.getInstance(PayRemittaActivity.this);
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayRemittaActivity.this);
                return;
            }
            alias = accountSpinner.getSelectedItem().toString();
            final String myAccount = alias.substring(6);
            final String phoneNum = Util.retriveStringData(PayRemittaActivity.this, "phonenumber");
            String newamount= amountField.getText().toString();
            // The payload amount has its thousands separators removed, for example "1,500.00"
            // becomes "1500.00".
            final String amount = newamount.replace(",", "");

            // The progress dialog opens before the confirmation dialog and stays up behind it.
            // Cancel, or dismissing the confirmation, closes it; OK leaves it showing until the
            // payment response arrives.
            mProgressDialog = new ProgressDialog(PayRemittaActivity.this);
            mProgressDialog.setMessage(getResources().getString(
                    R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            new AlertDialog.Builder(PayRemittaActivity.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, alias))
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The payment payload takes the account alias, the account with its
                            // first six characters dropped, the stored phone number, the
                            // comma-free amount, the service id, the biller alias and the PIN, and
                            // is sent in RSA URL form.
                            BillPaymentsPayload payload = new BillPaymentsPayload(alias, myAccount, phoneNum, amount,
                        			serviceId, billerAlias, pin);
                            String finalPayload = payload.toUrlRsaPayload();
                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new retrofit2.Callback<JsonResponse>() {
								@Override
								public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
									// A non-null error body means an HTTP error status, so no
									// JsonResponse body is read in that case.
									if (response.errorBody() != null){
										mProgressDialog.dismiss();
										AlertHelper.Alert("Server error. Please retry the operation again.", PayRemittaActivity.this);
										return;
									}
									JsonResponse res = response.body();
									int status = res.getStatus();
									// Status 0 or any status of 1000 and above counts as success:
									// status 1000 takes this branch, while status 5 falls to the
									// alert-only branch below.
									if (status == 0 || status >= 1000) {
										if (mProgressDialog != null && mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										// Each successful payment is stored as a transaction with
										// the biller name plus " Utility", the local time in
										// day-month-year 12-hour form, and the server's status
										// message.
										DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
										String date = df.format(Calendar.getInstance().getTime());
										dbHelper.addTransaction(new Transactions(billerName + " Utility", date, res.getStatusMessage()));
										// A favourite is saved only after a successful payment,
										// using the title that send() checked is non-empty when
										// the box is ticked.
										if (chkFaves.isChecked()) {
											Faves.create(getApplicationContext(), new Faves.Create.BILLER(phoneNum, billerAlias, serviceId,
													txtFavTitle.getText().toString()));
										}
										// Pressing OK on the success message opens
										// PayBillsActivity and finishes this screen, so Back does
										// not return to the filled form.
										new AlertDialog.Builder(PayRemittaActivity.this)
												.setMessage(res.getStatusMessage())
												.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intentBack = new Intent(PayRemittaActivity.this, PayBillsActivity.class);
														startActivity(intentBack);
														finish();
													}
												})
												.show();
									} else {
										// On a failure status the form stays as it is, so the user
										// can correct it and press send again.
										if (mProgressDialog != null && mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
										new AlertDialog.Builder(PayRemittaActivity.this)
												.setMessage(res.getStatusMessage())
												.setPositiveButton("OK", null)
												.show();
									}
								}
								// Connection errors and unparsable responses arrive here; the
								// progress dialog is closed and the exception's message is shown.
								@Override
								public void onFailure(Call<JsonResponse> call, Throwable t) {
									if (mProgressDialog != null && mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									new AlertDialog.Builder(PayRemittaActivity.this)
											.setTitle("Network or Server error")
											.setMessage(t.getLocalizedMessage())
											.setPositiveButton("OK", null)
											.show();
								}
							});
						}
					}).show();
        }
	}

	/**
	 * Returns false if the service id, amount or PIN field is empty; the confirmation field is
	 * checked separately by the equality test in send().
	 */
	public boolean validateInputFields() {
        boolean verified = true;
        if ((TextUtils.isEmpty(serviceIdField.getText())) || (TextUtils.isEmpty(amountField.getText())) || TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * Runs a plain URL request through Util.runUrl off the main thread and shows its result.
     * onPostExecute records the raw response as a transaction through dbHelper, so dbHelper must
     * already be set, as send() does.
     */
    private class UtilitiesAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];

            String response = Util.runUrl(url);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PayRemittaActivity.this);
			mProgressDialog.setMessage(getResources().getString(
                    R.string.progress_dialog_loading));
			mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The raw response text is kept in the field so the OK handler below can search it
            // after this method returns.
            response = s;
            super.onPostExecute(s);
            StatusExtractor statusExtractor = new StatusExtractor(PayRemittaActivity.this, s);
            String statusMessage = statusExtractor.getStatusMessage();
            mProgressDialog.dismiss();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            dbHelper.addTransaction(new Transactions(billerName + " Utility", date, response));
            (new AlertDialog.Builder(PayRemittaActivity.this))
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The save-beneficiary prompt can appear only when the response
                            // contains "success", "congrats" or "received" (case-insensitive) and
                            // checkUtilitiesBeneficiary returns true for the entered service id;
                            // every other case just goes back.
                            if (response.toLowerCase().contains("success") || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received")) {
                                if (dbHelper.checkUtilitiesBeneficiary(serviceIdField.getText().toString().trim()) == true) {
                                    if (getIntent().getStringExtra("ben_acc_no") != null && (!getIntent().getStringExtra("ben_acc_no").equals("") || !response.toLowerCase().contains("success")) && !response.toLowerCase().contains("congrats") && !response.toLowerCase().contains("received")) {
                                        onBackPressed();
                                    } else {
                                        // The custom layout supplies the name field, which the OK
                                        // handler looks up by id from the shown dialog.
                                        mInflater = getLayoutInflater();
                                        View customView = mInflater.inflate(R.layout.cutom_dialog, null);

                                        // Start new Alert Dialog
                                        AlertDialog.Builder alert = new AlertDialog.Builder(PayRemittaActivity.this);
                                        alert.setView(customView);
                                        alert.setTitle("Save this beneficiary? " + serviceIdField.getText().toString());
                                        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                EditText ben_name = (EditText) ((AlertDialog) dialog).findViewById(R.id.name_of_account_holder);
                                                // Saves the beneficiary with the company field, the
                                                // trimmed service id and the typed name, then leaves
                                                // the screen.
                                                dbHelper.addUtility(new Utility(company,serviceIdField.getText().toString().trim(),ben_name.getText().toString()));
                                                onBackPressed();
                                            }
                                        });
                                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                onBackPressed();
                                            }
                                        });

                                        alert.create();
                                        alert.show();
                                    }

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
