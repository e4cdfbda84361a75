/*
 * Runs an airtime top-up. The user picks an operator, a saved account, a recipient number (typed,
 * picked from contacts, or their own), an amount and a PIN; Send checks these, shows a
 * confirmation, and posts an encoded payload through the Retrofit Api built in onCreate. The
 * fields network, pin, amount, phoneNumber and alias are set by Send and the operator listener,
 * then read by the confirmation's OK handler and the success callback. On success the transaction
 * goes into the local database, is saved as a favorite if asked, and the user moves to
 * screenToReturnTo(). onResume checks the app's inactivity timer and sends the user to Login when
 * it has run out.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.AirtimeTopupPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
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
 * Airtime top-up from one of the saved bank accounts (VL). Choosing the data type hands over to
 * PayAirtimeDataActivity with the operator's biller name and alias.
 */
public class AirtimeTopup extends AppCompatActivity {
    /**
     * The spinner is backed by myAccounts. onResume refills that same list object, so the adapter
     * only needs notifyDataSetChanged to show the change.
     */
    Spinner accountSpinner;
    ArrayAdapter accountAdapter;
    List<String> myAccounts = new ArrayList<>();

    private RadioGroup networkGrp;
    private RadioGroup typeGrp;
    private RadioButton rbtnPin;
    /**
     * Label showing the chosen operator. The confirmation message uses its text, not network, and
     * for one option the label and the code differ.
     */
    private TextView netName;

    Button submitButton;
    ImageView imageNav, plusButtonPhone;
    EditText phoneNumberField, amountField, pinField, txtCheck;
    CheckBox self, chkFaves;
    ProgressDialog mProgressDialog;
    /**
     * Request code that onActivityResult matches to recognise the contact picker's result.
     */
    final int PICK_CONTACT = 1000;

    /**
     * Set by Send and the operator listener before the confirm dialog opens. The dialog's OK
     * handler and the success callback read them later.
     */
    String amount, phoneNumber, network, pin, alias;

    Api api;

    /**
     * Base address for the Retrofit client, passed through Util.gatewayUrl. AirtimeTopupExt
     * overrides it to choose its own gateway.
     */
    protected String gatewayBase() {
        return "https://www.etranzact.net/MobileGate/";
    }

    /**
     * Screen started after the success dialog's OK. AirtimeTopupExt returns Login here instead of
     * UnityMain.
     */
    protected Class<?> screenToReturnTo() {
        return UnityMain.class;
    }

    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Every touch resets the shared inactivity timer so onResume does not treat the session as
     * expired.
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
        // When the timer has finished, the token is removed and Login starts as a new task that
        // clears this one. The account reload below still runs in that case.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        myAccounts.clear();
        // accSize gives how many accounts were saved under acc0, acc1 and so on; for "2" the list
        // gets the values of acc0 and acc1. Clearing first keeps repeated resumes from duplicating
        // entries. accSize must hold a number, or parseInt throws.
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airtimetopup);
        // The interceptor is installed with level NONE, so no requests or responses are logged.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        // All three timeouts are 180 seconds. Retrofit tries converter factories in the order they
        // were added, so StringConverterFactory gets the first chance at each type and Gson
        // handles the rest.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl(gatewayBase()))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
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
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(AirtimeTopup.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        self = (CheckBox) findViewById(R.id.selfCheck);
        pinField = (EditText) findViewById(R.id.user_topup_pin);
        amountField = (EditText) findViewById(R.id.topup_amount);
        // Send strips commas from this field before parsing, so text such as "1,500" is still read
        // as 1500.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        phoneNumberField = (EditText) findViewById(R.id.topup_mobile_number);
        netName = (TextView) findViewById(R.id.lblSelectOprator);
        netName.setText("Select Operator");
        typeGrp = (RadioGroup) findViewById(R.id.typeGrp);
        rbtnPin = (RadioButton) findViewById(R.id.chkVtuPin);
        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        networkGrp = (RadioGroup) findViewById(R.id.netwrkGrp);

        typeGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Only the data option is handled. Without an operator, the PIN option is
                // re-checked and an alert is shown. Re-checking fires this listener again with an
                // id that has no case, so nothing more happens.
                switch (i) {
                    case R.id.chkVtuData:
                        if (network == null) {
                            rbtnPin.setChecked(true);
                            AlertHelper.Alert("Please select a network operator", AirtimeTopup.this);
                        } else {
                            Intent intent = new Intent(AirtimeTopup.this, PayAirtimeDataActivity.class);
                            if (network.equalsIgnoreCase("MTN")) {
                                intent.putExtra("BillerName", "MTN DATA BUNDLE");
                                intent.putExtra("BillerAlias", "MTN");
                            } else if (network.equalsIgnoreCase("GLO")) {
                                intent.putExtra("BillerName", "GLO DATA BUNDLE");
                                intent.putExtra("BillerAlias", "GLO");
                            } else if (network.equalsIgnoreCase("ETISALAT")) {
                                intent.putExtra("BillerName", "9MOBILE DATA BUNDLE");
                                intent.putExtra("BillerAlias", "ETISALAT");
                            } else {
                                intent.putExtra("BillerName", "AIRTEL DATA BUNDLE");
                                intent.putExtra("BillerAlias", "AIRTEL");
                            }
                            startActivity(intent);
                            // Finishing here means back from the data screen does not return to
                            // this top-up form.
                            finish();
                        }
                        break;
                }
            }
        });

        networkGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // network holds the code that goes into the payload and the biller choice; netName
                // shows the label. For the third option the label differs from the code, so the
                // confirmation and the payload name that operator differently.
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

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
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
                // The picker is restricted to phone entries, so the returned URI points at a phone
                // row that has a NUMBER column.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }
        });

        // Checking fills in the user's saved number. Unchecking clears the field, even if the user
        // has edited the number since.
        self.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (self.isChecked()) {
                    phoneNumberField.setText(Util.retriveStringData(AirtimeTopup.this, "phonenumber"));
                } else {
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
                if (resultCode == RESULT_OK) {
                    // Only the first row of the picked contact is read. Its number is normalised
                    // by Util.internationalizeNumber, and the cursor is closed afterwards.
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        int column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        phoneNumberField.setText(Util.internationalizeNumber(c.getString(column)));
                        c.close();
                    }
                }
                break;
        }
    }

    /**
     * True only when phone, amount and PIN are all non-empty. Amount range, PIN length and the
     * operator are checked in Send.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(phoneNumberField.getText()) || TextUtils.isEmpty(amountField.getText())
                || TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * Send passes the amount as typed, with any commas, and the operator label, so this text can
     * differ from the payload values.
     */
    public String composeConfirmationMessage(String phoneNumber, String amount, String alias, String telco) {
        return "Receiver's Mobile No - " + phoneNumber +
                "\nAmount -  " + amount +
                "\nAccount To Use - " + alias +
                "\nTelco - " + telco;
    }

    /**
     * Hides the soft keyboard through the focused view's window token; with no focused view
     * nothing is done.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The order of the checks decides which single alert the user sees: empty fields, then no
     * operator, amount under 50, missing favorite name, PIN not four characters, and no account.
     * Nothing is sent until the confirmation's OK.
     */
    public void Send() {
        hideKeyboard();
        pin = pinField.getText().toString();
        String newamount = amountField.getText().toString();
        // "1,500" becomes "1500" and parses to 1500. amount keeps this comma-free form for the
        // payload, while newamount keeps the typed form for display.
        amount = newamount.replace(",", "");
        int value = 0;
        // A non-numeric amount leaves value at 0, which the minimum of 50 below then rejects.
        try {
            value = Integer.parseInt(amount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!validateInputFields()) {
            AlertHelper.Alert(getString(R.string.ensure_fields), this);
        } else if (network == null) {
            AlertHelper.Alert("Please select a network operator", this);
        } else if (value < 50) {
            AlertHelper.Alert("Please enter an amount equal to or greater than 50 Naira", this);
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())) {
            AlertHelper.Alert("Please enter a name to save this favorite as", this);
        } else if (pin.length() != 4) {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        } else {
            // An empty account list leaves no selected item. This is checked only after all the
            // other fields pass.
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", AirtimeTopup.this);
                return;
            }
            alias = accountSpinner.getSelectedItem().toString();
            // myAcc is the spinner text after its first six characters, for example "ABCDEF1234"
            // gives "1234". Each item needs at least six characters, or substring throws.
            final String myAcc = alias.substring(6);
            // The user's own saved number. It goes into the payload and is also the first argument
            // of the API call.
            final String myNum = Util.retriveStringData(this, "phonenumber");
            // The recipient is normalised once here, so the confirmation, payload and favorite all
            // use the same form.
            phoneNumber = Util.internationalizeNumber(phoneNumberField.getText().toString());
            String networkName = netName.getText().toString().trim();
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(phoneNumber, newamount, alias, networkName))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The payload takes the account text and its trimmed form, the sender
                            // number, PIN, comma-free amount, recipient and operator code.
                            // toUrlRsaPayload produces the string that is actually posted.
                            AirtimeTopupPayload payload = new AirtimeTopupPayload(alias, myAcc, myNum, pin, amount,
                                    phoneNumber, network);
                            String finalPayload = payload.toUrlRsaPayload();

                            // The progress dialog cannot be cancelled and is handed to
                            // JsonResponseCallback together with the activity, so the user cannot
                            // dismiss it while the request runs.
                            mProgressDialog = new ProgressDialog(AirtimeTopup.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            api.jsonReceiver(myNum, finalPayload).enqueue(new JsonResponseCallback(AirtimeTopup.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    // Runs on success only. It records a history row titled
                                    // "Airtime Topup" with the current time in dd-MM-yyyy h:mm a
                                    // form and the gateway's status message.
                                    DBHand hnd = new DBHand(AirtimeTopup.this);
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());
                                    hnd.addTransaction(new Transactions("Airtime Topup", date, res.getStatusMessage()));

                                    // The favorite is stored only after a successful top-up, under
                                    // the name that Send required to be non-empty.
                                    if (chkFaves.isChecked()) {
                                        Faves.create(getApplicationContext(), new Faves.Create
                                                .AIRTIME(myNum, network, phoneNumber, txtCheck.getText().toString()));
                                    }

                                    new AlertDialog.Builder(AirtimeTopup.this)
                                            .setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The OK button starts the return screen and
                                                    // finishes this one, so back does not reopen the
                                                    // completed form.
                                                    Intent intentBack = new Intent(AirtimeTopup.this, screenToReturnTo());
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
}
