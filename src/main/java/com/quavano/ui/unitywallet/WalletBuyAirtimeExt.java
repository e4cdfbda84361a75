/*
 * Runs the wallet airtime top-up screen. The user picks an operator, a receiver number (typed,
 * picked from contacts or their own), an amount and a 4-digit PIN. Send then validates them and
 * shows a confirmation dialog. On OK it builds an encrypted payload, posts it through the Retrofit
 * Api, and on success records the transaction locally and can save a favourite. The operator key
 * in the shared network field is set by the operator radio group. Send and the data option
 * listener both read it and refuse to continue while it is null. onResume logs the user out when
 * the application timer has finished.
 */
package com.quavano.ui.unitywallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletBuyAirtimeActivityPayload;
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

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WalletBuyAirtimeExt extends AppCompatActivity {
    ProgressDialog mProgressDialog;
    MethodsStore theStore;
    Api api;
    String[] networkSelectedValues;
    /**
     * network stays null until an operator is checked. amount holds the amount text with commas
     * removed. pin, amount, phoneNumber and alias are assigned in Send before the confirmation
     * dialog opens, and its OK handler reads them later.
     */
    String network, response, amount, phoneNumber, alias, pin, scrambledPin;
    PayloadGenerator generator;
    Button submitButton;
    private RadioButton mtn, etisalat, glo, airtel, visafone;
    private RadioGroup networkGrp;
    EditText amountField, phoneNumberField, pinField, txtCheck;
    private EditText txtAmount;
    ImageView  imageLogout, plusButtonPhone;
    Spinner accountSpinner;
    private TextView netName;
    CheckBox self, chkFaves;
    ArrayAdapter accountAdapter;
    int spinnerPosition;
    /**
     * Request code passed with the contact picker intent and matched again in onActivityResult.
     */
    final int PICK_CONTACT = 1000;
    /**
     * Backing list of accountAdapter; onResume refills it with exactly one entry, the user's own
     * wallet number.
     */
    List<String> myAccounts = new ArrayList<>();
    private RadioButton rbtnPin, rbtnData, rbtnPostpaid, rbtnPrepaid;
    private RadioGroup typeGrp;
    static CustomDialog dialog = null;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();

        // Each touch is reported to the application object and its timer-finished flag is cleared,
        // so the logout check in onResume only fires after the timer runs out without interaction.
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The stored app token is removed and Login is started with NEW_TASK and CLEAR_TASK, which
        // clears the task's back stack so this payment screen cannot be reached again with Back.
        // The rest of the method still runs afterwards.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // The list is cleared before the add, so repeated resumes do not pile up duplicate
        // entries. accountAdapter is created in onCreate, which runs before onResume, so it is never
        // null here.
        myAccounts.clear();

        // The stored wallet number goes through the same internationalizeNumber conversion used
        // for the receiver field, so both numbers appear in one format.
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(WalletBuyAirtimeExt.this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_airtime);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // NONE level keeps request and response bodies, which include the encrypted payload, out of the log.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        new OkHttpClient.Builder()
                .addInterceptor(logger).build();

        // The same 180-second limit applies to connect, read and write. StringConverterFactory is
        // added before Gson, and Retrofit uses the first factory that accepts a type, so Gson only
        // handles what the string converter declines.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://payments.example/MobileGate/"))
                .client(new OkHttpClient.Builder().connectTimeout(180, TimeUnit.SECONDS).readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS).addInterceptor(logger).build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);


        // Toolbar
        Toolbar my_action_bar_toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(my_action_bar_toolbar);
        getSupportActionBar().setTitle(null);

        my_action_bar_toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        my_action_bar_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        self = (CheckBox)findViewById(R.id.selfCheck);
        pinField =(EditText)findViewById(R.id.user_topup_pin);
        amountField = (EditText)findViewById(R.id.topup_amount);
        // Send removes commas from this field before parsing, so grouped text such as 1,500 is
        // sent as 1500.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        phoneNumberField = (EditText)findViewById(R.id.topup_mobile_number);
        netName = (TextView) findViewById(R.id.lblSelectOprator);
        // This label shows the chosen operator. Send later reads its text as the telco name in the
        // confirmation message.
        netName.setText("Select Operator");
        typeGrp = (RadioGroup) findViewById(R.id.typeGrp);
        rbtnPin = (RadioButton)findViewById(R.id.chkVtuPin);
        rbtnData = (RadioButton)findViewById(R.id.chkVtuData);
        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        networkGrp = (RadioGroup)findViewById(R.id.netwrkGrp);
        mtn = (RadioButton) networkGrp.findViewById(R.id.imgMtn);
        etisalat = (RadioButton)networkGrp.findViewById(R.id.imgEtisalat);
        airtel = (RadioButton)networkGrp.findViewById(R.id.imgAirtel);
        glo = (RadioButton)networkGrp.findViewById(R.id.imgGlo);

        // Only the data option is handled. Without an operator, the PIN option is re-checked and
        // an alert shown. That re-check fires this listener again with an id that matches no case,
        // so it does not loop.
        typeGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // checkedId is the RadioButton selected
                switch (checkedId) {
                    case R.id.chkVtuData:

                        if (network == null) {
                            rbtnPin.setChecked(true);
                            AlertedHelper.Alert("Please select a network operator", WalletBuyAirtimeExt.this);
                        } else {
                            // Each known operator key opens the data purchase screen with a biller
                            // name and alias. finish() removes this screen, so Back does not
                            // return to it. A key outside these four does nothing.
                            if (network.equalsIgnoreCase("MTN")) {
                                Intent intent = new Intent(WalletBuyAirtimeExt.this, PayWalletAirtimeDataActivity.class);
                                intent.putExtra("BillerName", "MTN DATA BUNDLE");
                                intent.putExtra("BillerAlias", "MTN");
                                startActivity(intent);
                                finish();
                            } else if (network.equalsIgnoreCase("GLO")) {
                                Intent intent = new Intent(WalletBuyAirtimeExt.this, PayWalletAirtimeDataActivity.class);
                                intent.putExtra("BillerName", "GLO DATA BUNDLE");
                                intent.putExtra("BillerAlias", "GLO");
                                startActivity(intent);
                                finish();
                            } else if (network.equalsIgnoreCase("ETISALAT")) {
                                Intent intent = new Intent(WalletBuyAirtimeExt.this, PayWalletAirtimeDataActivity.class);
                                // For this operator the biller name uses the label shown in
                                // netName, while the alias keeps the internal key stored in
                                // network.
                                intent.putExtra("BillerName", "9MOBILE DATA BUNDLE");
                                intent.putExtra("BillerAlias", "ETISALAT");
                                startActivity(intent);
                                finish();
                            } else if (network.equalsIgnoreCase("AIRTEL")) {
                                Intent intent = new Intent(WalletBuyAirtimeExt.this, PayWalletAirtimeDataActivity.class);
                                intent.putExtra("BillerName", "AIRTEL DATA BUNDLE");
                                intent.putExtra("BillerAlias", "AIRTEL");
                                startActivity(intent);
                                finish();
                            }
                        }
                        break;
                }
            }
        });
        // Stores the operator key in network and mirrors it in netName. For the ETISALAT case the
        // displayed label differs from the stored key.
        networkGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.imgMtn:
                        network = "MTN";
                        netName.setText(network);
                        break;
                    case R.id.imgGlo:
                        network = "GLO";
                        netName.setText(network);
                        break;

                    case R.id.imgEtisalat:
                        network = "ETISALAT";
                        netName.setText("9MOBILE");
                        break;
                    case R.id.imgAirtel:
                        network = "AIRTEL";
                        netName.setText(network);
                        break;

                }
            }
        });

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);

        // The adapter wraps myAccounts itself rather than a copy, which is why onResume can clear
        // and refill the list and then call notifyDataSetChanged.
        accountAdapter = new ArrayAdapter<>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        plusButtonPhone = (ImageView) findViewById(R.id.plus_button);
        plusButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Restricting the picker to phone entries makes the returned URI point at a phone
                // row, so onActivityResult can read its NUMBER column directly.
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        self.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // Checking fills the receiver field with the user's own wallet number. Unchecking
                // clears the field, including a number that was typed or picked before checking.
                if(self.isChecked() == true){
                    phoneNumberField.setText(Util.internationalizeNumber(Util.retriveStringData(WalletBuyAirtimeExt.this, "walletPhoneNumber")));

                }else{
                   phoneNumberField.setText("");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null) {
                        // Only the first row of the returned cursor is read, and its number is
                        // converted with internationalizeNumber before it is shown.
                        c.moveToFirst();
                        int phoneNumberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNumber = c.getString(phoneNumberIdx);
                        this.phoneNumberField.setText(Util.internationalizeNumber(phoneNumber));
                        c.close();
                    }
                }
                break;
        }
    }

    /**
     * Only emptiness of the phone, amount and PIN fields is checked here. Operator, minimum
     * amount, favourite name and PIN length are checked later in Send.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if (TextUtils.isEmpty(this.phoneNumberField.getText()) || TextUtils.isEmpty(this.amountField.getText())
                || TextUtils.isEmpty(this.pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * The amount is shown as the user typed it, commas included. For example, an amount of 1,500
     * appears as "Amount -  1,500" even though 1500 is what gets sent.
     */
    public String composeConfirmationMessage(String phoneNumber, String amount, String myNum, String telco) {
        return "Receiver's Mobile No - " + phoneNumber + "\nAmount -  " + amount +
                "\nAccount To Use - " + myNum +
                "\nTelco - " +telco;
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS the keyboard is not hidden if the user opened it explicitly.
            // When nothing has focus, nothing is done.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails shows its alert and stops the
     * send. For example, with all fields filled and an operator set, an amount of "1,500" becomes
     * 1500 and passes, while "30" stops at the 50 Naira minimum.
     */
    public void Send() {

        this.hideKeyboard();

        pin = this.pinField.getText().toString();
        String newamount = this.amountField.getText().toString();
        amount =  newamount.replace(",", "");
        // value stays 0 when parsing fails, for example on "50.5". Such input therefore hits the
        // minimum-amount alert, unless an empty field is caught first by validateInputFields.
        int value = 0;
        try{
            value = Integer.parseInt(amount);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if (!validateInputFields()) {
            AlertedHelper.Alert(getString(R.string.ensure_fields), this);
        } else if (network == null) {
            AlertedHelper.Alert("Please select a network operator", WalletBuyAirtimeExt.this);
        } else if (value < 50) {
            AlertedHelper.Alert("Please enter an amount equal to or greater than 50 Naira", WalletBuyAirtimeExt.this);
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())) {
            AlertedHelper.Alert("Please enter a name to save this favorite as", WalletBuyAirtimeExt.this);
        } else if (pin.length() != 4 || pin == null || pin.equals("")) {
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", WalletBuyAirtimeExt.this);
        } else {

            // The sending account and myNum hold the same stored wallet number. Both are passed to
            // the payload and used by the API call, and final copies are made so the dialog's
            // inner classes can read them.
            alias = EtzModel.WalletAlias;
            String myAcc = Util.internationalizeNumber(Util.retriveStringData(WalletBuyAirtimeExt.this, "walletPhoneNumber"));
            String myNum = myAcc;
            phoneNumber = Util.internationalizeNumber(this.phoneNumberField.getText().toString());

            final String num = myNum;
            final String f_myAcc = myAcc;
            String telco = netName.getText().toString().trim();

            // Cancel only dismisses the dialog and nothing is sent. The OK handler reads the
            // fields that Send assigned just above.
            new AlertDialog.Builder(WalletBuyAirtimeExt.this).setTitle(getResources().getString(R.string.confirmation_entries)).setMessage(composeConfirmationMessage(phoneNumber, newamount, myNum, telco)).setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    WalletBuyAirtimeActivityPayload payload = new WalletBuyAirtimeActivityPayload(alias, f_myAcc, num, pin, amount, phoneNumber, network);
                    // The payload object turns its values into the encrypted, URL-encoded string
                    // that api.jsonReceiver sends along with the account number.
                    final String finalPayload = payload.toUrlRsaPayload();
                    mProgressDialog = new ProgressDialog(WalletBuyAirtimeExt.this);
                    mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                    // The progress dialog cannot be cancelled by the user, and it is handed to the
                    // response callback together with the activity.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();

                    api.jsonReceiver(num, finalPayload).enqueue(new JsonResponseCallback(WalletBuyAirtimeExt.this, mProgressDialog) {
                        @Override
                        protected void onTransactionSuccess(JsonResponse res) {
                            DBHand hnd = new DBHand(WalletBuyAirtimeExt.this);
                            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                            String date = df.format(Calendar.getInstance().getTime());
                            // The success record stores the server's status message under a
                            // timestamp of the form day-month-year then 12-hour time with an AM/PM
                            // marker.
                            hnd.addTransaction(new Transactions("Airtime Topup", date, res.getStatusMessage()));

                            // The favourite is saved only after a successful transaction, under
                            // the name typed in txtCheck. Send has already refused an empty name
                            // while this box is checked.
                            if (chkFaves.isChecked())
                                WalletFaves.create(getApplicationContext(), new WalletFaves.Create.AIRTIME(num, network, phoneNumber, txtCheck.getText().toString()));

                            new AlertDialog.Builder(WalletBuyAirtimeExt.this).setMessage(res.getStatusMessage()).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Tapping OK opens LoginWallet and finishes this screen,
                                        // so Back does not return to the completed form.
                                        Intent intentBack = new Intent(WalletBuyAirtimeExt.this, LoginWallet.class);
                                        startActivity(intentBack);
                                        finish();
                                    }
                                }).show();
                        }
                    });
                }
            }).show();
        }
    }

    /**
     * Fetches a URL on a background thread through Util.runUrl, blocks the screen with a progress
     * dialog, then logs the result and shows its status.
     */
    private class AirtimeAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return Util.runUrl(params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(WalletBuyAirtimeExt.this);
            mProgressDialog.setMessage(getResources().getString(
                    R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The raw reply is kept in response and written to the transaction record as is. Only
            // the alert shows the status message extracted from it.
            response = s;
            super.onPostExecute(s);
            StatusExtractor statusExtractor = new StatusExtractor(WalletBuyAirtimeExt.this, s);
            String statusMessage = statusExtractor.getStatusMessage();
            mProgressDialog.dismiss();

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());

            DBHand hnd = new DBHand(WalletBuyAirtimeExt.this);
            hnd.addTransaction(new Transactions("Airtime Topup", date, response));

            new AlertDialog.Builder(WalletBuyAirtimeExt.this).setMessage(statusMessage).setPositiveButton("OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    // Closing the result alert returns to the previous screen through
                    // onBackPressed.
                    onBackPressed();
                }
            }).show();
        }
    }
}
