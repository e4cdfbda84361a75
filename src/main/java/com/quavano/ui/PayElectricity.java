/*
 * Runs the electricity bill payment screen: it shows the chosen biller, collects meter number
 * (entered twice), amount, meter type, debit account and a 4-digit PIN, and sends the payment
 * through the injected Api. Send validates the inputs, shows a confirmation dialog, and only on OK
 * builds an ElectricityBillPaymentsPayload and enqueues the request. A successful response is
 * logged as a transaction and optionally saved as a favorite, and the final OK returns to
 * PayBillsActivity. onResume reloads the account list from stored preferences and sends the user
 * to Login once the application's idle timer has finished.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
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
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Electricity;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.ElectricityBillPaymentsPayload;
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

import javax.inject.Inject;

public class PayElectricity extends AppCompatActivity {

    ImageView imageNav;
    EditText meterNumberField, amountField, pinField, confirmedMeterNumberField;
    Spinner accountSpinner;
    MethodsStore theStore;
    ArrayAdapter accountAdapter;
    LayoutInflater mInflater;
    ImageView imgDistro;
    TextView lblElectricityDistro;
    Button submitButton;
    TextView txtFavTitle;
    PayloadGenerator generator;

    CheckBox chkFaves;


    String accountType;
    String imageUrl;
    String scrambledPin;
    String meterNumber;
    String confirmedMeterNumber;
    String amount;
    String pin;
    String response;
    String zone;

    ProgressDialog mProgressDialog;

    /**
     * Backing list for accountAdapter; onResume clears and refills it in place, so the adapter keeps the
     * same list object.
     */
    List<String> myAccounts = new ArrayList<String>();
    String[] zoneSelectedValues;
    String[] accountTypeSelectedValues;
    /**
     * Filled from MeterTypesValuesArray whenever a meter type is picked; meterType holds the entry
     * at the selected position.
     */
    String[] meterTypeSelectedValues;
    Spinner meterTypeSpinner;
    String meterType;

    String billerName, billerAlias, alias;

    DBHand dbHelper;

    /**
     * Set by the dependency injection call in onCreate; Send relies on it being set before the
     * user can submit.
     */
    @Inject
    Api api;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Each touch restarts the idle timer and clears its finished flag, so onResume only redirects
     * after a real period without interaction.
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
        // After the idle timeout the stored app token is removed and Login is started as a fresh
        // task, clearing this screen's task.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(PayElectricity.this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
        // Rebuilds accounts from the string stored under accSize, parsed as an int, and entries
        // acc0 up to acc(size-1); with a size of 3 it reads acc0, acc1 and acc2. This still runs
        // after the Login redirect above.
        myAccounts.clear();
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j =0; j< size; j++) {
            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }
        // accountAdapter exists because onCreate always runs before onResume.
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_paybill_electricity_layout);

        // Injection has to happen here, before any click handler can reach the api field.
        DaggerUtil.getApiComponent("https://gateway.example/MobileGate/").inject(this);

        Toolbar tb = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(tb);

        getSupportActionBar().setTitle(null);
        tb.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle the back click event
                PayElectricity.this.onBackPressed();
            }
        });

        Intent intent= getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle= (TextView) findViewById(R.id.txtCheck);
        chkFaves= (CheckBox) findViewById(R.id.chkFaves);


        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item,myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);


        meterTypeSpinner = (Spinner) findViewById(R.id.spnPaymentType);

        // The labels come from MeterTypesArray, but the value sent is taken by position from
        // MeterTypesValuesArray, so both arrays must stay the same length and order.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.MeterTypesArray,
                R.layout.spinner_center_item);
        adapter2.setDropDownViewResource(R.layout.spinner_center_item_new);
        meterTypeSpinner.setAdapter(adapter2);
        meterTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                meterTypeSelectedValues = getResources().getStringArray(R.array.MeterTypesValuesArray);
                // meterType is set only here; Send compares it with prepaid and postpaid to apply
                // the minimum amounts.
                meterType = meterTypeSelectedValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pinField = (EditText) findViewById(R.id.txtPin);


        amountField = (EditText) findViewById(R.id.txtAmount);
        // Send removes commas from this field before parsing, so input such as 1,500 is read as
        // 1500.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));

        imageNav = (ImageView) findViewById(R.id.imgNavIcon);

        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayElectricity.this,NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        meterNumberField = (EditText) findViewById(R.id.txtMeterNo);
        confirmedMeterNumberField = (EditText) findViewById(R.id.txtConfirmMeterNo);

        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        Picasso.with(this)
                .load("file:///android_asset/" + imageUrl)
                .into(imgDistro);

        lblElectricityDistro.setText(billerName);


    }

    /**
     * Checks only that the four text fields are non-empty; matching, amount and PIN rules are
     * checked in Send.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(meterNumberField.getText()) ||
                TextUtils.isEmpty(amountField.getText()) || TextUtils.isEmpty(pinField.getText())
                || TextUtils.isEmpty(confirmedMeterNumberField.getText())) {
            verified = false;
        }

        return verified;
    }

    /**
     * phoneNum is shown as the receiver's number although Send passes the user's own stored phone
     * number; amount is shown as typed, commas included.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum, String amount, String alias, String meterNumber, String meterType) {
        StringBuilder theBuilder = new StringBuilder();
        theBuilder.append("Biller - " + billerName).append("\n");
        theBuilder.append("Receiver's Mobile No - " + phoneNum).append("\n");
        theBuilder.append("Amount -  " + amount).append("\n");
        theBuilder.append("Account To Use - " + alias).append("\n");
        theBuilder.append("Meter Number - " + meterNumber).append("\n");
        theBuilder.append("Meter Type - " + meterType);

        return theBuilder.toString();
    }

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void Send(){

        hideKeyboard();

        pin = pinField.getText().toString();

        // This local amount hides the field of the same name, and it is the comma-free local that
        // ends up in the payload.
        String newamount = amountField.getText().toString();
        String amount = newamount.replace(",", "");
        int value = 0;
        Log.v("Value1", value + "");
        // If parsing fails, for example on an empty or non-numeric amount, value stays 0, so the
        // minimum-amount checks reject it for either meter type.
        try {
            value = Integer.parseInt(amount);
            Log.v("Value2", value + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Checks run in a fixed order and only the first failure is shown: empty fields, meter
        // number mismatch, favorite without a name, amount minimums, then PIN length.
        if(validateInputFields() == false){
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), PayElectricity.this);
        }else if(!TextUtils.equals(meterNumberField.getText(), confirmedMeterNumberField.getText())){
            AlertHelper.Alert("Your meter number entries do not match", PayElectricity.this);
        }else if(chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText())){
            AlertHelper.Alert("Please enter a name to save this favorite as.", PayElectricity.this);
        }else if (meterType.equals("prepaid") && value < 1000) {
            Log.v("Value3", value + "");
            AlertHelper.Alert("Please enter an amount equal to or greater than 1000 Naira for the prepaid meter type", PayElectricity.this);
        }else if (meterType.equals("postpaid") && value < 100) {
            Log.v("Value4", value + "");
            AlertHelper.Alert("Please enter an amount equal to or greater than 100 Naira for the postpaid meter type", PayElectricity.this);
        }else if (!(pin.length() == 4) || pin == null || pin.equals("")) {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", PayElectricity.this);
        }
        else{
            // dbHelper is set here, before the dialog, because the success callback uses it to
            // record the transaction.
            dbHelper = DBHand.getInstance(this);


            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayElectricity.this);
                return;
            }
            alias = accountSpinner.getSelectedItem().toString();
            // Drops the first six characters of the selected spinner entry to get the account
            // passed to the payload; the whole entry is still sent as alias.
            final String myAccount = alias.substring(6);
            final String phoneNum = Util.retriveStringData(PayElectricity.this, "phonenumber");
            meterNumber = meterNumberField.getText().toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(PayElectricity.this);
            builder.setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, alias, meterNumber, meterType))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Built only after the user confirms, from values captured when Send
                            // ran, so edits made while the dialog is open are not sent.
                            ElectricityBillPaymentsPayload payload = new ElectricityBillPaymentsPayload(alias, myAccount, phoneNum, amount, meterNumber, billerAlias, pin, meterType);
                            String finalPayload = payload.toUrlRsaPayload();

                            // Not cancellable, so the user cannot leave mid-request; it is handed
                            // to JsonResponseCallback along with the activity.
                            mProgressDialog = new ProgressDialog(PayElectricity.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            // The phone number goes with the encoded payload; onTransactionSuccess
                            // below runs only for responses the callback treats as successful.
                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayElectricity.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    // Formats the time as day-month-year with 12-hour time and
                                    // AM/PM, stored alongside the server's status message.
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());
                                    dbHelper.addTransaction(new Transactions("Pay Electricity", date, res.getStatusMessage()));

                                    // The favorite is saved only after a successful payment, using
                                    // the title that Send already required to be non-empty.
                                    if (chkFaves.isChecked()) {
                                        Faves.create(getApplicationContext(),
                                                new Faves.Create.BILLER(phoneNum, billerAlias, meterNumber, txtFavTitle.getText().toString()));
                                    }

                                    new AlertDialog.Builder(PayElectricity.this)
                                            .setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Returns to the bill list and finishes this screen,
                                                    // so back navigation does not reopen the completed
                                                    // payment.
                                                    Intent intentBack = new Intent(PayElectricity.this, PayBillsActivity.class);
                                                    startActivity(intentBack);
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                            });
                        }
                    })
                    .show();
        }


    }

    /**
     * Runs a URL request off the main thread, then records the raw response and shows the
     * extracted status message.
     */
    private class ElectricityAsyncTask extends AsyncTask<String, String, String>
    {

        @Override
        protected String doInBackground(String... params)
        {
            return Util.runUrl(params[0]);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PayElectricity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result)
        {
            response = result;

            super.onPostExecute(result);
            StatusExtractor statusExtractor = new StatusExtractor(PayElectricity.this, result);
            String statusMessage = statusExtractor.getStatusMessage();

            mProgressDialog.dismiss();

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());
            dbHelper.addTransaction(new Transactions("Pay Electricity", date, response));

            AlertDialog.Builder builder = new AlertDialog.Builder(PayElectricity.this);
            builder.setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // The outcome is judged by searching the lowercased response text for
                            // success, congrats or received; any other text just goes back.
                            if(!response.toLowerCase().contains("success") && !response.toLowerCase().contains("congrats") && !response.toLowerCase().contains("received") ) {
                                PayElectricity.this.onBackPressed();
                            }else {
                                // Goes back without prompting when checkElectricityBeneficiary
                                // returns false for the entered meter number.
                                if (!dbHelper.checkElectricityBeneficiary(meterNumberField.getText().toString().trim())) {
                                    PayElectricity.this.onBackPressed();
                                } else {

                                    if (getIntent().getStringExtra("ben_acc_no") == null || ((getIntent().getStringExtra("ben_acc_no").equals("") && response.toLowerCase().contains("success")) || response.toLowerCase().contains("congrats") || response.toLowerCase().contains("received"))) {

                                        mInflater = getLayoutInflater();
                                        View customView = mInflater.inflate(R.layout.cutom_dialog, null);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PayElectricity.this);
                                        builder.setView(customView);
                                        builder.setTitle("Save this beneficiary? " + meterNumberField.getText().toString());
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The name is read from the inflated custom layout
                                                // through the dialog, because customView is not kept
                                                // in a field.
                                                AlertDialog d = (AlertDialog) dialog;
                                                EditText ben_name = (EditText) d.findViewById(R.id.name_of_account_holder);
                                                dbHelper.addElectricity(new Electricity(meterNumberField.getText().toString().trim(), meterType, zone, ben_name.getText().toString()));
                                                PayElectricity.this.onBackPressed();
                                            }
                                        });
                                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PayElectricity.this.onBackPressed();
                                            }
                                        });

                                        builder.create();
                                        builder.show();


                                    } else {
                                        PayElectricity.this.onBackPressed();
                                    }
                                }
                            }
                        }
                    })
                    .show();
        }

    }
}
