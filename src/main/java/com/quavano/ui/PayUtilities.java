/*
 * Runs a bill-payment screen for one biller whose name, alias and asset image path arrive as
 * intent extras. The user picks a source account, enters and confirms a service ID, amount and
 * PIN, and send() validates these, shows a confirmation dialog and only then posts an encoded
 * payload through the Retrofit Api. A successful reply is logged as a transaction, may be saved as
 * a favourite, and returns the user to PayBillsActivity. send(), its dialog listeners and the
 * network callback share state through instance fields such as alias, serviceId, pin, dbHelper and
 * mProgressDialog. onResume enforces the app's idle timeout and reloads the account list each time
 * the screen is shown.
 */
package com.quavano.ui;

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
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.BillPaymentsPayload;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayUtilities extends ActionBarActivity {
    /**
     * Backing list for accountAdapter; onResume refills this same list in place so the adapter sees the
     * new entries without being rebuilt.
     */
    List<String> myAccounts = new ArrayList<>();
	String[] companySelectedValues, accountTypeSelectedValues;
	String billerName, billerAlias, imageUrl;
	EditText serviceIdField, amountField, pinField, confirmServiceId;
	String serviceId, company, conServiceId, amount, accountType, scrambledPin, pin;
	Spinner accountSpinner;
	Button submitButton;
	String response;
	PayloadGenerator generator;
	MethodsStore theStore;	
	TextView lblElectricityDistro,txtFavTitle;
	ImageView imgDistro,imageNav;
	CheckBox chkFaves;
    ArrayAdapter accountAdapter;
    String alias;
	DBHand dbHelper;
	LayoutInflater mInflater;
	ProgressDialog mProgressDialog; 
    Api api;
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Every touch resets the application's idle timer and clears its finished flag, so the timeout
     * check in onResume fires only after a stretch with no interaction.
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

        // When the idle timer has expired, the stored "apptoken" is removed and Login is started
        // with CLEAR_TOP and NEW_TASK; execution still continues below and reloads the accounts.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);

        }

        // Clearing first keeps repeated resumes from duplicating entries; with "accSize" stored as
        // "2", the loop reads keys "acc0" and "acc1".
        myAccounts.clear();

        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));

        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }

        // accountAdapter is created in onCreate, which always runs before the first onResume, so it is
        // set by this point.
        accountAdapter.notifyDataSetChanged();
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_utilities);
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only when the app is built as debuggable;
        // otherwise logging is off.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logger.setLevel(debuggable ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // Requests may wait up to 180 seconds to connect, read or write. Retrofit tries converter
        // factories in the order they are added, so the string converter gets the first chance at
        // each type before Gson.
        Retrofit retroClient = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retroClient.create(Api.class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // Clearing the title leaves only the back-arrow icon, which behaves like the system back
        // button.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);	
		imgDistro = (ImageView) findViewById(R.id.imgDistro);
		txtFavTitle = (TextView) findViewById(R.id.txtCheck);	
		chkFaves= (CheckBox) findViewById(R.id.chkFaves);	
		accountSpinner = (Spinner)findViewById(R.id.spnAccount);
        // The adapter wraps myAccounts itself rather than a copy, which is why
        // notifyDataSetChanged in onResume is enough to show reloaded accounts.
        accountAdapter = new ArrayAdapter<String>(PayUtilities.this, R.layout.spinner_center_item, this.myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
		pinField = (EditText) findViewById(R.id.txtPin);
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentNav = new Intent(PayUtilities.this, NavigationActivity.class);
                    startActivity(intentNav);
                }
            });
		amountField = (EditText) findViewById(R.id.txtAmount);
		// send() strips commas from this field's text before building the payload, so any grouping
		// shown here is not sent to the server.
		amountField.addTextChangedListener(new NumberTextWatcher(amountField));
		serviceIdField = (EditText) findViewById(R.id.txtServiceId);
		confirmServiceId = (EditText) findViewById(R.id.txtConfirmServiceId);
		submitButton = (Button) findViewById(R.id.btnSend);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				send();
			}
		});

		Intent intent = getIntent();
		
		// "URL" names a file under the app's assets folder, not a web address; billerAlias is
		// later sent in the payload and stored with favourites.
		imageUrl = intent.getStringExtra("URL");
		billerName = intent.getStringExtra("BillerName");
		billerAlias = intent.getStringExtra("BillerAlias");

        Picasso.with(PayUtilities.this).load("file:///android_asset/" + imageUrl).into(imgDistro);

		lblElectricityDistro.setText(billerName);
	}

	/**
	 * Builds the confirmation text; for biller "Water", amount "1,250" and service ID "998" it
	 * yields four lines: Biller, Amount, Account To Use and Service Id, in that order.
	 */
	public String composeConfirmationMessage(String billerName, String amount, String alias, String serviceId) {
        StringBuilder finalMessage = new StringBuilder();
        finalMessage.append("Biller - ").append(billerName).append("\nAmount -  ").append(amount).append("\nAccount To Use - ").append(alias).append("\nService Id -").append(serviceId);
		return finalMessage.toString();
	}
	
	/**
	 * With no focused view there is no window token to use, so the keyboard is left as it is.
	 */
	public void hideKeyboard() {
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    /**
     * The checks run in order and only the first failing one shows an alert. The network request
     * is not made here but is deferred to the OK button of the confirmation dialog.
     */
    private void send() {
		hideKeyboard();
        serviceId = serviceIdField.getText().toString().trim();
        conServiceId = confirmServiceId.getText().toString().trim();
        pin = pinField.getText().toString().trim();

        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else if (!serviceId.equals(conServiceId)) {
            AlertHelper.Alert("Please confirm your service id", this);
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())) {
            AlertHelper.Alert("Please enter a name to save favorite as", this);
        } else if (pin.length() == 4 && pin != null && !pin.equals("")) {

        // dbHelper is assigned here and read later by the success callback to record the
        // transaction.
        dbHelper = DBHand.getInstance(this);
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayUtilities.this);
                return;
            }
            alias = accountSpinner.getSelectedItem().toString();
            // The account sent in the payload is the spinner text without its first six
            // characters; for example, "ABCDEF1234" gives "1234".
            final String myAccount = alias.substring(6);
            final String phoneNum = Util.retriveStringData(PayUtilities.this, "phonenumber");
            String newamount = amountField.getText().toString();
            // The confirmation dialog shows the amount as typed, for example "1,250.00", while the
            // payload carries "1250.00".
            final String amount = newamount.replace(",", "");
            new AlertDialog.Builder(PayUtilities.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, newamount, alias, serviceId))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The payload is built only after the user presses OK; its
                            // toUrlRsaPayload string is what goes to the server along with the
                            // phone number.
                            BillPaymentsPayload payload = new BillPaymentsPayload(alias, myAccount, phoneNum, amount, serviceId, billerAlias, pin);
                            String finalPayload = payload.toUrlRsaPayload();

                            // The progress dialog cannot be cancelled by the user; onResponse and
                            // onFailure are the places that dismiss it.
                            mProgressDialog = new ProgressDialog(PayUtilities.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            // Retrofit on Android delivers these callbacks on the main thread, so
                            // they can show dialogs and start activities directly.
                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new Callback<JsonResponse>() {
                                @Override
                                public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                                    // Only responses without an error body are handled below; when
                                    // one is present the progress goes and an alert tells so.
                                    if (response.errorBody() != null) {
                                        mProgressDialog.dismiss();
                                        AlertHelper.Alert("Server error. Please retry the operation again.", PayUtilities.this);
                                        return;
                                    }
                                    JsonResponse res = response.body();
                                    int status = res.getStatus();
                                    // Statuses that are non-zero and below 1000 are failures that
                                    // only show the server message. For example, 5 or -1 lands
                                    // here, while 0 or 1200 takes the success branch.
                                    if (status != 0 && status < 1000) {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        new AlertDialog.Builder(PayUtilities.this)
                                                .setMessage(res.getStatusMessage())
                                                .setPositiveButton("OK", null)
                                                .show();
                                    } else {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }

                                        // The pattern gives day-month-year followed by 12-hour
                                        // time with an AM/PM marker; this string is what the
                                        // transaction history stores.
                                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                        String date = df.format(Calendar.getInstance().getTime());
                                        // Logs the payment under the biller name plus " Utility",
                                        // with the server's status message as the details.
                                        dbHelper.addTransaction(new Transactions(billerName + " Utility", date, res.getStatusMessage()));

                                        // A favourite is written only after a successful payment,
                                        // using the phone number, biller alias, service ID and the
                                        // title the user entered.
                                        if (chkFaves.isChecked()) {
                                            Faves.create(PayUtilities.this.getApplicationContext(), new Faves.Create.BILLER(phoneNum,
                                                    billerAlias,
                                                    serviceId,
                                                    txtFavTitle.getText().toString()));
                                        }

                                        new AlertDialog.Builder(PayUtilities.this)
                                                .setMessage(res.getStatusMessage())
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Pressing OK opens PayBillsActivity and finishes
                                                        // this screen, so going back from there does not
                                                        // return to the completed form.
                                                        Intent intentBack = new Intent(PayUtilities.this, PayBillsActivity.class);
                                                        startActivity(intentBack);
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonResponse> call, Throwable t) {
                                    // Network or conversion failures close the progress dialog and
                                    // show the throwable's localized message under a fixed title.
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    new AlertDialog.Builder(PayUtilities.this)
                                            .setTitle("Network or Server error")
                                            .setMessage(t.getLocalizedMessage())
                                            .setPositiveButton("OK", null)
                                            .show();
                                }
                            });
                        }
                    })
                    .show();
        } else {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        }
    }

    /**
     * Returns false at the first empty field among service ID, amount and PIN. The confirmation
     * service ID is not checked here; send() compares it against the service ID instead.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(serviceIdField.getText())) {
            verified = false;
        } else if (TextUtils.isEmpty(amountField.getText())) {
            verified = false;
       } else if (TextUtils.isEmpty(pinField.getText())){
            verified = false;
       }
        return verified;
    }
    /**
     * Fetches a response as plain text on a background thread through Util.runUrl. It shows the
     * same non-cancellable progress dialog while running, then records the raw reply as a
     * transaction and decides from its wording what the OK button does.
     */
    private class UtilitiesAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String response = Util.runUrl(params[0]);			
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            mProgressDialog = new ProgressDialog(PayUtilities.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is kept in the outer response field because the dialog's click listener
			// reads it later, after this method has returned.
			response = result;
			super.onPostExecute(result);			
			
			// - getting response codes			
			StatusExtractor statusExtractor = new StatusExtractor(PayUtilities.this, result);
			// StatusExtractor turns the raw reply into the message the user sees; the transaction
			// log below stores the raw reply instead.
			String statusMessage = statusExtractor.getStatusMessage();
			
			// - displaying response result from server
			mProgressDialog.dismiss();
			
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");			
			String date= df.format(Calendar.getInstance().getTime());

			dbHelper.addTransaction(new Transactions(billerName + " Utility", date, response));

            new AlertDialog.Builder(PayUtilities.this)
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
							// A reply counts as successful when its lowercased text contains
							// "success", "congrats" or "received"; any other reply simply goes
							// back.
							if(!response.toLowerCase().contains("success") && !response.toLowerCase().contains("congrats") && !response.toLowerCase().contains("received")){
								onBackPressed();
							}else{
								// The save-beneficiary prompt can appear only when
								// checkUtilitiesBeneficiary returns true for the trimmed service
								// ID; otherwise the screen goes back.
								if(dbHelper.checkUtilitiesBeneficiary(serviceIdField.getText().toString().trim())){
									// Goes back without prompting when the "ben_acc_no" extra is
									// present and either non-empty or the reply lacks "success",
									// and the reply contains neither "congrats" nor "received"; in
									// all other cases the prompt is shown.
									if(getIntent().getStringExtra("ben_acc_no") != null && (!getIntent().getStringExtra("ben_acc_no").equals("") || !response.toLowerCase().contains("success")) && !response.toLowerCase().contains("congrats") && !response.toLowerCase().contains("received")){
										onBackPressed();
									}else{
										mInflater = getLayoutInflater();
										// The custom layout supplies the name field that the OK
										// handler reads from the shown dialog.
										View customView = mInflater.inflate(R.layout.cutom_dialog, null);									
										AlertDialog.Builder builder = new AlertDialog.Builder(PayUtilities.this);
										builder.setView(customView);
										builder.setTitle("Save this beneficiary? "+serviceIdField.getText().toString());
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The name is read when OK is pressed and saved with
												// company and the trimmed service ID. Both buttons
												// then go back, so the screen closes whichever is
												// chosen.
												EditText ben_name = (EditText) ((AlertDialog)dialog).findViewById(R.id.name_of_account_holder);										
		    								dbHelper.addUtility(new Utility(company, serviceIdField.getText().toString().trim(), ben_name.getText().toString()));
												onBackPressed();
											}
										});
										builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												onBackPressed();
											}
										});
										builder.create();
										builder.show();
									}
								}else{
									onBackPressed();
								}
							}
                        }
                    })
                    .show();
        }        
    }

}
