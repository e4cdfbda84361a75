/*
 * Collects an electricity bill payment from the wallet user. onCreate reads the biller's image
 * path, name and alias from the launching intent, wires the spinners and fields, and hands the
 * submit button to Send. Send checks the form in a fixed order and shows a confirmation dialog. On
 * OK it builds a WalletElectricityBillPaymentsPayload, turns it into a string with toUrlRsaPayload
 * and posts it through the injected Api behind a blocking progress dialog. A success is logged as
 * a Transactions row, optionally saved as a wallet favourite, and shown before returning to
 * PayWalletBillsActivity. onResume and onUserInteraction share the application's idle timer and
 * send the user to Login once it has finished.
 */
package com.quavano.ui.unitywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Electricity;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.WalletElectricityBillPaymentsPayload;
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

import javax.inject.Inject;

/**
 * Most state lives in fields: onCreate fills the view fields, Send fills the value fields, and the
 * confirmation and response callbacks read those values later instead of reading the views again.
 */
public class PayWalletElectricity extends AppCompatActivity {

    String imageUrl;
    EditText meterNumberField;
    EditText confirmedMeterNumberField;
    EditText pinField;
    EditText amountField;
    ImageView imgDistro;
    ImageView imageLogout;
    TextView lblElectricityDistro;
    String billerName;
    String billerAlias;
    CheckBox chkFaves;
    TextView txtFavTitle;
    Spinner accountSpinner;
    Spinner meterTypeSpinner;
    String alias;
    String accountType;
    String pin;
    /**
     * Set only by the meter type spinner's listener from MeterTypesValuesArray; Send compares it
     * with "prepaid" and "postpaid" to choose the minimum amount.
     */
    String meterType;
    String meterNumber;
    String zone;
    String amount;
    ProgressDialog mProgressDialog;
    MethodsStore theStore;
    LayoutInflater mInflater;
    String[] meterTypeSelectedValues;
    ArrayAdapter accountAdapter;
    String[] accountTypeSelectedValues;
    DBHand dbHelper;
    PayloadGenerator generator;
    String response;
    String scrambledPin;
    Button submitButton;
    /**
     * Static, so it is shared by every instance of this activity; the logout Cancel button cancels
     * whichever CustomDialog was stored here last.
     */
    static CustomDialog dialog = null;
    String[] zoneSelectedValues;
    String confirmedMeterNumber;
    /**
     * Filled by the Dagger component's inject call in onCreate through
     * PayWalletElectricity_MembersInjector; Send's OK handler depends on it being set by then.
     */
    @Inject
    Api api;

    /**
     * Backing list for accountAdapter and the account spinner; it holds exactly one entry, the
     * internationalized wallet phone number, rebuilt on every onResume.
     */
    List<String> myAccounts = new ArrayList<String>();

    /**
     * Casts the Application to Unity, which owns the idle timer that onUserInteraction resets and
     * onResume checks.
     */
    public Unity getApp() {
        return (Unity)getApplication();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch restarts the idle timer and clears the finished flag, so an active user is not
        // sent to Login on the next resume.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the timer ran out while the activity was away, the stored apptoken is removed and
        // Login starts as the root of a new task; the flags clear the back stack, so Back cannot
        // return to this screen.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // The list is rebuilt here rather than in onCreate, so a changed walletPhoneNumber shows
        // after returning; onResume always follows onCreate, so accountAdapter already exists.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_paybill_wallet_electricity_layout);

        // Injection has to run before any submit, because the confirmation handler calls api
        // directly.
        DaggerUtil.getApiComponent("https://payments.example/MobileGate/").inject(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        // The toolbar's back arrow behaves exactly like the system Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Extras from the launching activity: URL is an asset path for the logo, BillerName is
        // only displayed, and BillerAlias goes into the payload and any saved favourite.
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        lblElectricityDistro = (TextView)findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView)findViewById(R.id.imgDistro);
        txtFavTitle = (TextView)findViewById(R.id.txtCheck);
        chkFaves = (CheckBox)findViewById(R.id.chkFaves);
        accountSpinner = (Spinner)findViewById(R.id.spnAccount);
        // The adapter wraps myAccounts itself, so onResume only needs notifyDataSetChanged after
        // changing the list.
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        // Set up the values for the meter type
        meterTypeSpinner = (Spinner)findViewById(R.id.spnPaymentType);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.MeterTypesArray, R.layout.spinner_center_item);
        adapter2.setDropDownViewResource(R.layout.spinner_center_item_new);
        meterTypeSpinner.setAdapter(adapter2);
        meterTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Labels come from MeterTypesArray, but the value is taken from
                // MeterTypesValuesArray at the same position, so both arrays must keep the same
                // length and order.
                meterTypeSelectedValues = getResources().getStringArray(R.array.MeterTypesValuesArray);
                meterType = meterTypeSelectedValues[position];
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        pinField = (EditText)findViewById(R.id.txtPin);
        amountField = (EditText)findViewById(R.id.txtAmount);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        meterNumberField = (EditText)findViewById(R.id.txtMeterNo);
        confirmedMeterNumberField = (EditText)findViewById(R.id.txtConfirmMeterNo);

        imageLogout = (ImageView)findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK and Cancel buttons are built in code and handed to CustomDialog, which shows
                // them under the logout message.
                Button butOK = new Button(PayWalletElectricity.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks loginStatus as loggedOut, then starts Login in a cleared task and
                        // finishes this activity so it cannot be reached with Back.
                        Util.SaveStringData(PayWalletElectricity.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletElectricity.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                        dialog = null;
                        finish();
                    }
                });
                Button butCancel = new Button(PayWalletElectricity.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(PayWalletElectricity.this, "Unity Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();

            }
        });

        submitButton = (Button)findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        // imageUrl is a path inside the app's assets folder, so the image is loaded from the APK,
        // not the network.
        Picasso.with(this)
                .load("file:///android_asset/" + imageUrl)
                .into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }

    /**
     * Only checks that the four text fields are non-empty; matching meter numbers, amount limits
     * and PIN length are checked later in Send.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if (TextUtils.isEmpty(meterNumberField.getText())
                || TextUtils.isEmpty(amountField.getText())
                || TextUtils.isEmpty(pinField.getText())
                || TextUtils.isEmpty(confirmedMeterNumberField.getText())) {
            verified = false;
        }

        return verified;
    }

    /*
    This method composes a confirmation message out of the parameters passed to it and returns the same message
    with each field on its own line.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum, String amount, String myAccount, String meterNumber, String meterType) {
        String msg = "Biller - " + billerName
                + "\nReceiver's Mobile No - " + phoneNum
                + "\nAmount -  " + amount
                + "\nAccount To Use - " + myAccount
                + "\nMeter Number - " + meterNumber
                + "\nMeter Type - " + meterType;
        return msg;
    }

    /**
     * Dismiss the soft keyboard
     */
    public void hideKeyboard() {
        // The keyboard is tied to the focused view's window token; with nothing focused there is
        // nothing to hide, so the call is skipped.
        final View view = getCurrentFocus();
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reads the form and runs the checks in order, showing only the first failing alert; the
     * request is sent only after every check passes and the user presses OK.
     */
    public void Send() {
        hideKeyboard();
        pin = pinField.getText().toString();
        int value = 0;
        String newamount = amountField.getText().toString();
        // Grouping commas are stripped before parsing, so "1,500" becomes 1500.
        amount = newamount.replace(",", "");
        // If the text does not parse, value stays 0 and the stack trace is printed, so the
        // minimum-amount checks below reject it for either meter type.
        try {
            value = Integer.parseInt(amount);
        } catch (Exception ex) {ex.printStackTrace();}

        if (!validateInputFields()) {
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        }
        else if (!TextUtils.equals(meterNumberField.getText(), confirmedMeterNumberField.getText())) {
            AlertedHelper.Alert("Your meter number entries do not match", this);
        }
        else if (meterType.equals("prepaid") && value < 1000) {
            AlertedHelper.Alert("Please enter an amount equal to or greater than 1000 Naira for the prepaid meter type", this);
        }
        else if (meterType.equals("postpaid") && value < 100) {
            AlertedHelper.Alert("Please enter an amount equal to or greater than 100 Naira for the postpaid meter type", this);
        }
        else if (chkFaves.isChecked() && (TextUtils.isEmpty(txtFavTitle.getText()))) {
            AlertedHelper.Alert("Please enter a name to save this favorite as.", this);
        }
        else if (pin.length() != 4 || pin == null || pin.equals("")) {
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        }
        else {
            dbHelper = DBHand.getInstance(this);
            alias = EtzModel.WalletAlias;
            // Both the paying account and the receiver's number come from the same stored wallet
            // phone number.
            final String myAccount = Util.retriveStringData(this, "walletPhoneNumber");
            final String phoneNum = Util.retriveStringData(this, "walletPhoneNumber");
            meterNumber = meterNumberField.getText().toString();
            // The confirmation text shows newamount with its commas, while the payload below uses
            // the comma-free amount.
            new AlertDialog.Builder(PayWalletElectricity.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, myAccount, meterNumber, meterType))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The payload is built inside the OK handler, so it uses the values
                            // the user has just confirmed; its toUrlRsaPayload string is what gets
                            // sent alongside the phone number.
                            final WalletElectricityBillPaymentsPayload payload = new WalletElectricityBillPaymentsPayload(alias, myAccount, phoneNum, amount, meterNumber, billerAlias, pin, meterType);
                            final String finalPayload = payload.toUrlRsaPayload();

                            mProgressDialog = new ProgressDialog(PayWalletElectricity.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            // Non-cancelable so the form cannot be submitted again while the
                            // request is pending; the dialog is passed to JsonResponseCallback
                            // along with the request.
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            // The call is asynchronous; only the success case is overridden here,
                            // and every other outcome is left to JsonResponseCallback.
                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayWalletElectricity.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    // Save the transaction
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    // The timestamp is day-month-year with a 12-hour clock and
                                    // AM/PM marker, taken at the moment the response arrives.
                                    String date = df.format(Calendar.getInstance().getTime());
                                    // The local log stores the server's status message, not the
                                    // raw response.
                                    dbHelper.addTransaction(new Transactions("Pay Electricity", date, res.getStatusMessage()));

                                    // Add as favorite if we should
                                    if (chkFaves.isChecked()) {
                                        // A favourite is saved only after a successful payment,
                                        // built from the phone number, biller alias, meter number
                                        // and the entered title.
                                        WalletFaves.create(
                                                getApplicationContext(),
                                                new WalletFaves.Create.BILLER(
                                                        phoneNum,
                                                        billerAlias,
                                                        meterNumber,
                                                        txtFavTitle.getText().toString()
                                                )
                                        );
                                    }

                                    new android.app.AlertDialog.Builder(PayWalletElectricity.this)
                                            .setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // Returns to PayWalletBillsActivity and finishes
                                                    // this screen, so Back does not reopen the filled-in
                                                    // form.
                                                    Intent intentBack = new Intent(PayWalletElectricity.this, PayWalletBillsActivity.class);
                                                    startActivity(intentBack);
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                            });
                        }
                    }).show();
        }
    }

    /**
     * A second request path: it fetches the URL in params[0] with Util.runUrl off the main thread,
     * then logs the raw response and shows its status message from the main thread.
     */
    private class ElectricityAsyncTask extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params) {
            String theData = params[0];
            theData = Util.runUrl(theData);
            return theData;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PayWalletElectricity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Kept in a field because the dialog's click listener reads it after this method has
            // returned.
            response = result;
            super.onPostExecute(result);
            StatusExtractor statusExtractor = new StatusExtractor(PayWalletElectricity.this, result);
            String statusMessage = statusExtractor.getStatusMessage();

            mProgressDialog.dismiss();

            // Save the transaction
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            // Unlike the Api path, this stores the whole raw response text in the transaction log.
            dbHelper.addTransaction(new Transactions("Pay Electricity", date, response));

            new android.app.AlertDialog.Builder(PayWalletElectricity.this)
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Success is judged by the lowercased response containing "success",
                            // "congrats" or "received"; otherwise the user simply goes back with
                            // no save prompt.
                            if (!response.toLowerCase().contains("success") && !response.toLowerCase().contains("congrats")&& !response.toLowerCase().contains("received")) {
                                onBackPressed();
                            }
                            else if (dbHelper.checkElectricityBeneficiary(meterNumberField.getText().toString().trim())){
                                if (getIntent().getStringExtra("ben_acc_no") != null && (!getIntent().getStringExtra("ben_acc_no").equals("") || !response.toLowerCase().contains("success")) && !response.toLowerCase().contains("congrats") && !response.toLowerCase().contains("received")) {
                                    onBackPressed();
                                }
                                else {
                                    mInflater = getLayoutInflater();
                                    // Inflates cutom_dialog, whose name_of_account_holder field
                                    // supplies the beneficiary name when OK is pressed.
                                    View customView = mInflater.inflate(R.layout.cutom_dialog,null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PayWalletElectricity.this);
                                    builder.setView(customView);
                                    builder.setTitle("Save this beneficiary? "+ meterNumberField.getText().toString());
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EditText ben_name = (EditText) ((AlertDialog)dialog).findViewById(R.id.name_of_account_holder);
                                            // Saves an Electricity record from the trimmed meter
                                            // number, meter type, zone and the entered name, then
                                            // leaves the screen.
                                            dbHelper.addElectricity(new Electricity(meterNumberField.getText().toString().trim(),meterType,zone, ben_name.getText().toString()));
                                            onBackPressed();
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onBackPressed();
                                        }
                                    });
                                    builder.create();
                                    builder.show();
                                }
                            }
                            else{
                                onBackPressed();
                            }
                        }
                    })
                    .show();
        }
    }
}
