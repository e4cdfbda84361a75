/*
 * Lets a logged-in wallet user send an airtime top-up to a phone number. onCreate wires up the
 * operator and type radio groups, the contact picker, the self checkbox and the submit button, and
 * builds the Retrofit Api used later. Send validates the form and shows a confirmation dialog;
 * only on OK does it build the payload from the fields and enqueue it through api.jsonReceiver,
 * whose success callback logs the transaction, optionally saves a favourite and returns to the
 * wallet main screen. The network field is set only by the operator radio group and read by both
 * Send and the type listener, and neither proceeds while it is null. onResume and
 * onUserInteraction tie the screen to the application's inactivity timer.
 */
package com.quavano.ui.unitywallet;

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

/**
 * Holds the form views and the values taken from them. amount, pin, phoneNumber and alias are
 * written in Send but read by the confirmation's OK listener only when OK is pressed, not when the
 * dialog is built.
 */
public class WalletBuyAirtimeActivity extends AppCompatActivity {
    Spinner accountSpinner;
    private EditText txtAmount;
    EditText txtCheck;
    ArrayAdapter accountAdapter;


    private RadioGroup networkGrp;
    private RadioButton mtn;
    private RadioButton glo;
    private RadioButton airtel;
    private RadioButton etisalat;
    private RadioButton visafone;
    private TextView netName;
    private RadioButton rbtnPin;
    private RadioButton rbtnData;
    private RadioButton rbtnPostpaid;
    private RadioButton rbtnPrepaid;
    private RadioGroup typeGrp;

    Button submitButton;
    ImageView imageLogout;
    EditText phoneNumberField;
    EditText amountField;
    EditText pinField;
    ImageView plusButtonPhone;
    String amount;

    String phoneNumber;
    String network;
    ProgressDialog mProgressDialog;
    String pin;
    String scrambledPin;
    CheckBox self, chkFaves;
    CustomDialog dialog = null;
    /**
     * Request code that onActivityResult matches to recognise the result of the contact picker
     * started from the plus button.
     */
    final int PICK_CONTACT = 1000;
    /**
     * Backing list of accountAdapter. onResume clears and refills it with one entry, so after any
     * resume the spinner shows exactly the stored wallet number.
     */
    List<String> myAccounts = new ArrayList<>();
    int spinnerPosition;
    String[] networkSelectedValues;
    PayloadGenerator generator;
    MethodsStore theStore;
    String alias;
    String response;

    /**
     * Created once in onCreate and used only by the OK listener inside Send.
     */
    Api api;


    /**
     * The cast succeeds only when the manifest declares Unity as the application class; Unity
     * holds the inactivity timer that onUserInteraction and onResume touch.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * On interaction, the inactivity timer is reset
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        // The finished flag is cleared along with the touch, so a timer that expired earlier is
        // not treated as a timeout after the user has been active again.
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On an expired timer the stored app token is removed and Login is started in a new,
        // cleared task. The timer is touched and its flag reset first, so the flag no longer
        // reports expiry once the user is sent to log in.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);

        }
        // Clearing first stops repeated resumes from piling up duplicates. The entry is re-read
        // from storage and passed through Util.internationalizeNumber on every resume.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));
        // accountAdapter is created in onCreate, which always runs before onResume, so it is never null
        // here.
        accountAdapter.notifyDataSetChanged();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_buy_airtime);
        // With level NONE the interceptor that is added to the client records no request or
        // response data.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);
        new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();

        // Connect, read and write timeouts are all 180 seconds. Retrofit asks converter factories
        // in the order they were added, so StringConverterFactory gets the first chance at each
        // type and Gson handles only what it declines.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://www.etranzact.net/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180,TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(logger)
                        .build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);

        Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        // The title is cleared so the toolbar shows the back arrow and the layout's own views
        // rather than the activity label.
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });


        // The logout icon opens a CustomDialog made from two plain buttons. OK saves loginStatus
        // as loggedOut, starts Login in a cleared task and finishes this screen; Cancel only
        // cancels the dialog.
        imageLogout = (ImageView) this.findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Button butOK = new Button(WalletBuyAirtimeActivity.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.SaveStringData(WalletBuyAirtimeActivity.this, "loginStatus",
                                "loggedOut");

                        Intent intent = new Intent(
                                WalletBuyAirtimeActivity.this,
                                Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                });
                Button butCancel = new Button(WalletBuyAirtimeActivity.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                // The dialog is kept in a field so the cancel button's listener can reach
                // the instance that was shown.
                dialog = new CustomDialog(WalletBuyAirtimeActivity.this, "Unity Wallet",
                        getResources().getString(R.string.app_logout_msg), butOK,
                        butCancel, null);

                dialog.show();

            }
        });

        self = (CheckBox) findViewById(R.id.selfCheck);
        pinField = (EditText) findViewById(R.id.user_topup_pin);
        amountField = (EditText) findViewById(R.id.topup_amount);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        phoneNumberField = (EditText) findViewById(R.id.topup_mobile_number);
        netName = (TextView) findViewById(R.id.lblSelectOprator);
        netName.setText("Select Operator");
        typeGrp = (RadioGroup) findViewById(R.id.typeGrp);
        rbtnPin = (RadioButton) findViewById(R.id.chkVtuPin);
        rbtnData = (RadioButton) findViewById(R.id.chkVtuData);
        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        networkGrp = (RadioGroup) findViewById(R.id.netwrkGrp);
        mtn = (RadioButton) networkGrp.findViewById(R.id.imgMtn);
        etisalat = (RadioButton) networkGrp.findViewById(R.id.imgEtisalat);
        airtel = (RadioButton) networkGrp.findViewById(R.id.imgAirtel);
        glo = (RadioButton) networkGrp.findViewById(R.id.imgGlo);



        // Only the data option acts here. With no operator chosen it re-checks the PIN option and
        // alerts; re-checking fires this listener again with the PIN id, which the switch ignores,
        // so there is no loop. The PIN option itself does nothing.
        typeGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i){
                    case R.id.chkVtuData:
                        if (network == null) {
                            rbtnPin.setChecked(true);
                            AlertedHelper.Alert("Please select a network operator",
                                    WalletBuyAirtimeActivity.this);
                        }
                        else {
                            // Each branch matches one of the four codes the operator listener can
                            // store and starts PayWalletAirtimeDataActivity with a display biller
                            // name and a BillerAlias equal to that code. It then finishes this
                            // screen, so Back from the data screen does not return here.
                            if (network.equalsIgnoreCase("MTN")){
                                Intent intent = new Intent(WalletBuyAirtimeActivity.this,
                                        PayWalletAirtimeDataActivity.class);
                                intent.putExtra("BillerName", "MTN DATA BUNDLE");
                                intent.putExtra("BillerAlias", "MTN");
                                startActivity(intent);
                                finish();
                            }
                            else if (network.equalsIgnoreCase("GLO")){
                                Intent intent = new Intent(
                                        WalletBuyAirtimeActivity.this,
                                        PayWalletAirtimeDataActivity.class);
                                intent.putExtra("BillerName", "GLO DATA BUNDLE");
                                intent.putExtra("BillerAlias", "GLO");
                                startActivity(intent);
                                finish();
                            }
                            else if (network.equalsIgnoreCase("ETISALAT")){
                                Intent intent = new Intent(
                                        WalletBuyAirtimeActivity.this,
                                        PayWalletAirtimeDataActivity.class);
                                intent.putExtra("BillerName", "9MOBILE DATA BUNDLE");
                                intent.putExtra("BillerAlias", "ETISALAT");
                                startActivity(intent);
                                finish();
                            }
                        else if (network.equalsIgnoreCase("AIRTEL")){
                                Intent intent = new Intent(
                                        WalletBuyAirtimeActivity.this,
                                        PayWalletAirtimeDataActivity.class);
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

        // Stores the operator code that goes into the payload and favourites, and shows a label in
        // netName. For one operator the label differs from the code, which is why Send shows
        // netName's text in the confirmation but sends network.
        networkGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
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


        // The spinner only displays the number. Send reads the wallet number from storage and
        // never reads the spinner's selection.
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);

        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        submitButton = (Button) this.findViewById(R.id.btnSend);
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
                // Setting the phone content type limits the picker to phone-number rows, so the
                // returned URI has the NUMBER column that onActivityResult reads.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);

            }
        });
        // Checking fills the receiver field with the user's own internationalized wallet number.
        // Unchecking clears the field, including any number that was typed or picked after
        // checking.
        self.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (self.isChecked()) {
                    phoneNumberField.setText(Util.internationalizeNumber(
                            Util.retriveStringData(WalletBuyAirtimeActivity.this,
                                    "walletPhoneNumber")));
                } else {
                    phoneNumberField.setText("");
                }
            }
        });

    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick has a result code other than RESULT_OK and leaves the field untouched.
        // On success only the first row's number is used, and it is internationalized the same way
        // as the self number before it is shown.
        switch (requestCode) {
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};

                    Cursor c = getContentResolver()
                            .query(contactData, projection, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String gPhoneNumber = c.getString(column);
                        phoneNumberField.setText(Util.internationalizeNumber(gPhoneNumber));
                        c.close();
                    }
                }
                break;
        }

    }



    /**
     * Returns false if any of receiver, amount or PIN is empty. This is only a presence check:
     * Send tests operator, minimum amount, favourite name and PIN length afterwards.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if ((TextUtils.isEmpty(phoneNumberField.getText())) || (TextUtils.isEmpty
                (amountField.getText()))
                || (TextUtils.isEmpty(pinField.getText()))) {
            verified = false;
        }

        return verified;
    }


    /**
     * Builds four captioned lines for the confirmation dialog. Send passes the amount as typed, so
     * the user sees "1,000" while the payload gets "1000".
     */
    public String composeConfirmationMessage(String phoneNumber, String amount, String
            myNum, String telco) {
        String msg;

        msg = "Receiver's Mobile No - " + phoneNumber +
                "\nAmount -  " + amount +
                "\nAccount To Use - " + myNum +
                "\nTelco - " + telco;

        return msg;

    }

    /**
     * If nothing has focus, nothing is hidden, because the window token is taken from the focused
     * view.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Runs checks in a fixed order: empty fields, then operator, then an amount of at least 50,
     * then a name when a favourite is requested, then a four-character PIN. The first failure
     * shows an alert and stops.
     */
    public void Send() {
        hideKeyboard();
        pin = pinField.getText().toString();
        String newamount = amountField.getText().toString();
        // Grouping commas are removed so the text can be parsed as an integer; for example "1,500"
        // becomes "1500", which parses to 1500.
        amount = newamount.replace(",", "");

        int value = 0;

        // A non-integer or overflowing amount such as "50.5" leaves value at 0, which the 50
        // minimum then rejects. An empty amount also fails to parse here, but the empty-field
        // check reports it first.
        try {
            value = Integer.parseInt(amount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(!validateInputFields()) {
            AlertedHelper.Alert(getString(R.string.ensure_fields),
                    WalletBuyAirtimeActivity.this);
            return;
        }
        else {
            if (network == null) {
                AlertedHelper.Alert("Please select a network operator",
                        WalletBuyAirtimeActivity.this);
            }
            else if (value < 50) {
                AlertedHelper.Alert("Please enter an amount equal to or greater than 50 Naira",
                        this);
            }
            else {
                // A favourite needs a name, taken from txtCheck, before anything is sent.
                if (chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())) {
                    AlertedHelper.Alert("Please enter a name to save this favorite as", this);
                }
                else {
                    // Only the length is tested, so any four characters are accepted as a PIN at
                    // this point.
                    if (pin.length() == 4 && pin != null && !pin.equals("")) {
                        alias = EtzModel.WalletAlias;

                        // The stored wallet number fills both the account and number arguments of
                        // the payload and is also the first argument of jsonReceiver.
                        final String myAcc =
                                Util.internationalizeNumber(Util.retriveStringData
                                        (this, "walletPhoneNumber"));
                        final String myNum = myAcc;
                        phoneNumber =
                                Util.internationalizeNumber(phoneNumberField.getText().toString());
                        // The trimmed operator label is used only in the confirmation text.
                        String networkName = netName.getText().toString().trim();
                        new AlertDialog.Builder(this)
                                .setTitle(getResources().getString(R.string.confirmation_entries))
                                .setMessage(composeConfirmationMessage(phoneNumber, newamount, myNum, networkName))
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The PIN is sent inside the string built by
                                        // toUrlRsaPayload, not as a separate argument to
                                        // jsonReceiver.
                                        WalletBuyAirtimeActivityPayload payload = new WalletBuyAirtimeActivityPayload(alias, myAcc, myNum, pin, amount
                                                , phoneNumber, network);

                                        String finalPayload = payload.toUrlRsaPayload();

                                        mProgressDialog = new ProgressDialog(WalletBuyAirtimeActivity.this);
                                        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                                        // The progress dialog cannot be cancelled and is handed to
                                        // JsonResponseCallback together with this activity.
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.show();

                                        api.jsonReceiver(myNum, finalPayload).enqueue(new JsonResponseCallback(WalletBuyAirtimeActivity.this, mProgressDialog) {
                                            @Override
                                            protected void onTransactionSuccess(JsonResponse res) {
                                                DBHand hnd = new DBHand(WalletBuyAirtimeActivity.this);
                                                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                String date = df.format(Calendar.getInstance().getTime());
                                                hnd.addTransaction(new Transactions("Airtime Topup", date, res.getStatusMessage()));

                                                // The favourite stores the wallet number, operator
                                                // code, receiver and the name from txtCheck. It is
                                                // saved only after the server reports success.
                                                if (chkFaves.isChecked()) {
                                                    WalletFaves.create(getApplicationContext(),
                                                            new WalletFaves.Create
                                                                    .AIRTIME(myNum, network, phoneNumber, txtCheck.getText().toString()));
                                                }

                                                new AlertDialog.Builder(WalletBuyAirtimeActivity.this)
                                                        .setMessage(res.getStatusMessage())
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // OK opens WalletMainActivity and finishes this
                                                                // screen, so Back does not return to the submitted
                                                                // form.
                                                                Intent intentBack = new Intent(WalletBuyAirtimeActivity.this, WalletMainActivity.class);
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
                    else {
                        AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
                    }
                }
            }
        }
    }

    
    /**
     * Fetches the URL given as the first parameter with Util.runUrl on a background thread, then
     * logs the result and shows its status. It reuses the mProgressDialog field that Send's flow
     * also writes.
     */
    private class AirtimeAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = Util.runUrl(params[0]);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog =new ProgressDialog(WalletBuyAirtimeActivity.this);
            mProgressDialog.setMessage(getResources().getString
                    (R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            // The raw response is kept in the response field and logged unparsed. The dialog shows
            // only the message that StatusExtractor pulls out of it.
            response = s;
            super.onPostExecute(s);

            StatusExtractor statusExtractor = new StatusExtractor(WalletBuyAirtimeActivity.this, s);
            String statusMessage = statusExtractor.getStatusMessage();

            // Dismissed before the result dialog is shown. OK on that dialog calls onBackPressed
            // rather than opening a new screen.
            mProgressDialog.dismiss();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());

            DBHand hnd = new DBHand(WalletBuyAirtimeActivity.this);
            hnd.addTransaction(new Transactions("Airtime Topup", date, response));
            new AlertDialog.Builder(WalletBuyAirtimeActivity.this).setMessage(statusMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    }).show();


        }
    }
}
