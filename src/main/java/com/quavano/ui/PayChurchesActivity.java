/*
 * Collects a church donation payment. It takes a debit account from the list kept in preferences,
 * an offering type from a resource array, and an amount, a description and a 4-digit PIN from the
 * form. onCreate wires the views and listeners and has Dagger fill the api field. onResume reloads
 * the accounts, or sends the user to Login once the app-wide inactivity timer has run out. Send
 * validates the input and shows a confirmation dialog. Its OK button posts an encoded payload
 * through api; on success the transaction is logged locally, a favorite is saved if asked for, and
 * the user returns to PayBillsActivity.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.ChurchPaymentsPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class PayChurchesActivity extends AppCompatActivity {
    Spinner accountSpinner, churchTypeSpinner;
    EditText pinField, descriptionField, amountField;
    TextView txtFavTitle, lblElectricityDistro;
    CheckBox chkFaves;
    Button submitButton;
    /**
     * Holds the donation_values resource array, indexed by the church type spinner's position, so
     * it must list its entries in the same order as church_donation_entries.
     */
    String[] churchTypeSelectedValues;
    String description, churchType,billerName,imageUrl,billerAlias;
    String scrambledPin, response, pin, alias, amount, accountType;
    ImageView imageNav,imgDistro;
    LayoutInflater mInflater;
    /**
     * Left package-visible so the generated injector in this package can assign it.
     */
    @Inject
    Api api;
    String[] accountTypeSelectedValues;
    PayloadGenerator generator;
    ArrayAdapter accountAdapter;
    MethodsStore theStore;
    DBHand dbHelper;
    /**
     * Backing list that accountAdapter wraps; it stays empty until onResume fills it.
     */
    List<String> myAccounts = new ArrayList<>();
    ProgressDialog mProgressDialog;


    /**
     * Casts the Application to Unity, which owns the inactivity timer that onUserInteraction and
     * onResume read and reset.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Reset the countdown timer on every user interaction with the UI.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
      /*Reset the timer on user interaction...*/
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cleared-task flags remove this screen from the back stack, so Back cannot return to
        // the form once the stored token has been dropped.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(PayChurchesActivity.this, "apptoken");
            Intent loginIntent = new Intent(PayChurchesActivity.this, Login.class);
            // Closing all the Activities
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Clearing first keeps repeated resumes from appending duplicate accounts.
        myAccounts.clear();
        // accSize must hold a decimal count, and anything Integer.parseInt rejects throws here;
        // for example "3" loads the keys acc0, acc1 and acc2 in that order.
        int size = Integer.parseInt(Util.retriveStringData(PayChurchesActivity.this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(PayChurchesActivity.this, "acc" + j));
        }
        // accountAdapter wraps myAccounts directly, so changing the list and notifying refreshes the
        // spinner without a new adapter.
        accountAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_churches);
        // Injection sets api, which the OK handler in Send uses, so it has to run before any
        // submit.
        DaggerUtil.getApiComponent("https://payments.example/MobileGate/").inject(this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(null);
        myToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias=intent.getStringExtra("BillerAlias");

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);

        imgDistro= (ImageView) findViewById(R.id.imgDistro);
        txtFavTitle = (TextView) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        // The adapter uses the same list object that onResume later fills, which is why
        // notifyDataSetChanged is enough there.
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        churchTypeSpinner = (Spinner) findViewById(R.id.spnChurchType);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.church_donation_entries, R.layout.spinner_center_item);
        adapter2.setDropDownViewResource(R.layout.spinner_center_item_new);
        churchTypeSpinner.setAdapter(adapter2);
        churchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection through this listener as well, which is
                // how churchType gets a value before the user picks anything; for example,
                // position 2 maps to donation_values[2].
                churchTypeSelectedValues = getResources().getStringArray(R.array.donation_values);
                churchType = churchTypeSelectedValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        // Send strips commas from this field's text before sending, so a grouped value such as
        // 1,500 is sent as 1500.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        descriptionField = (EditText) findViewById(R.id.txtDescription);
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayChurchesActivity.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });
        submitButton = (Button) findViewById(R.id.btnSend);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });


        // The URL extra is a path inside the app's assets folder, not a web address.
        Picasso.with(this).load("file:///android_asset/"+imageUrl).into(imgDistro);

        lblElectricityDistro.setText(billerName);
 }
    /**
     * Checks only that description, amount and PIN are non-empty; format and length checks happen
     * in Send.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if (TextUtils.isEmpty(descriptionField.getText()))
            verified = false;
        if (TextUtils.isEmpty(amountField.getText()))
            verified = false;
        if (TextUtils.isEmpty(pinField.getText()))
            verified = false;


        return verified;
    }

    /**
     * phoneNum is shown as the receiver's mobile number.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum, String amount, String alias, String offeringType) {
        String theMessage;


        theMessage = "Biller - " + billerName + "\nReceiver's Mobile No - " + phoneNum + "\nAmount -  " + amount
                + "\nAccount To Use - " + alias + "\nOffering Type - " + offeringType;


        return theMessage;

    }

    public void hideKeyboard() {
        // Only hide the keyboard if some view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The checks run in a fixed order, and only the first failure is shown: required fields, then
     * a favorite name when saving is ticked, then a 4-character PIN, then an offering type, then
     * an account. pin and alias are stored in fields so the dialog callback can read them later.
     */
    public void Send() {
        hideKeyboard();
        pin = pinField.getText().toString();
        final String offeringType = churchType;
        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        }
        else if (chkFaves.isChecked()&& TextUtils.isEmpty(txtFavTitle.getText())) {
            AlertHelper.Alert("Please enter a name to save this favorite as.", this);
        }

        else if (pin.length() != 4 || pin == null || pin.equals("")) {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
        } else if (offeringType.equalsIgnoreCase("NULL")) {
            AlertHelper.Alert("Please select an Offering Type", this);
        }


        else{
        // dbHelper is kept in a field because the success callback uses it to log the transaction.
        dbHelper = DBHand.getInstance(this);
        if (accountSpinner.getSelectedItem() == null) {
            AlertHelper.Alert("Please select an account to use", PayChurchesActivity.this);
            return;
        }
        alias = accountSpinner.getSelectedItem().toString();
            // myAccount is the spinner entry without its first six characters; for example,
            // "ABCDEF123" gives "123".
            final String myAccount = alias.substring(6);
            final String phoneNum = Util.retriveStringData(this, "phonenumber");
            String newamount = amountField.getText().toString();
            final String amount = newamount.replace(",", "");
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.confirmation_entries))
                .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, alias, offeringType))
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The payload is built only when the user confirms with OK; pressing
                        // Cancel sends nothing.
                        ChurchPaymentsPayload payload = new ChurchPaymentsPayload(alias, myAccount,
                                phoneNum, amount, offeringType, billerAlias, pin);

                        String finalPayload = payload.toUrlRsaPayload();
                        mProgressDialog = new ProgressDialog(PayChurchesActivity.this);
                        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                        // The progress dialog cannot be dismissed by the user and is handed to
                        // JsonResponseCallback along with the request.
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayChurchesActivity.this, mProgressDialog) {
                            @Override
                            protected void onTransactionSuccess(JsonResponse res) {

                                // Pattern is day-month-year with a 12-hour clock and AM/PM marker.
                                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                String date = df.format(Calendar.getInstance().getTime());
                                // A transaction is logged locally only on this success path.
                                dbHelper.addTransaction(new Transactions("Pay Church", date, res.getStatusMessage()));


                                // The favorite is saved only after the payment succeeds, under the
                                // title the user typed; the third argument passed is null.
                                if (chkFaves.isChecked()) {
                                    Faves.create(
                                            getApplicationContext(),
                                            new Faves.Create.BILLER(
                                                    phoneNum,
                                            billerAlias,
                                            null,
                                                    txtFavTitle.getText().toString()
                                            )
                                    );
                                }

                                new AlertDialog.Builder(PayChurchesActivity.this)
                                        .setMessage(res.getStatusMessage())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Finishing after opening PayBillsActivity keeps
                                                // Back from returning to the completed form.
                                                Intent intentBack = new Intent(PayChurchesActivity.this, PayBillsActivity.class);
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
