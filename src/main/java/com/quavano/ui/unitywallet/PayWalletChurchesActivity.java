/*
 * Takes a church payment from the wallet. onCreate reads the biller's image, name and alias from
 * the intent, fills the offering-type spinner from resources, and wires up logout and submit;
 * onResume refreshes the one-entry account list. Send checks the inputs in a fixed order and shows
 * a confirmation, and only its OK button builds a WalletChurchPayment and posts it. On success the
 * transaction is written to the local database, a favorite is saved if requested, and a result
 * dialog leads back to PayWalletBillsActivity. The spinner listener and Send leave churchType,
 * pin, amount, alias and dbHelper in fields that the dialog and network callbacks read later.
 */
package com.quavano.ui.unitywallet;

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
import com.quavano.ui.DaggerUtil;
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
import com.quavano.ui.retrofit.payloads.WalletChurchPayment;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class PayWalletChurchesActivity extends AppCompatActivity {
    EditText  pinField, amountField, descriptionField;
    ImageView imageNav, imageLogout, imgDistro;
    Spinner accountSpinner, churchTypeSpinner;
    /**
     * This is the backing list of accountAdapter, and ArrayAdapter works on this list object
     * itself. It is therefore changed in place and followed by notifyDataSetChanged, never
     * replaced.
     */
    List<String> myAccounts = new ArrayList<>();
    LayoutInflater mInflater;
    DBHand dbHelper;
    /**
     * pin is the raw PIN text and amount is the amount with commas removed. Send sets both, and
     * the confirmation's OK handler reads them to build the payload.
     */
    String billerName, pin, amount,  response ;
    String imageUrl, alias, description, scrambledPin, accountType, accountTypeSelectedValues[];
    String  churchType;
    /**
     * Loaded from donation_values and indexed by the spinner position, so that array must match
     * church_donation_entries entry for entry. Picking the third entry yields donation_values[2].
     */
    String churchTypeSelectedValues[];
    String  billerAlias;
    PayloadGenerator generator;
    TextView lblElectricityDistro, txtFavTitle;

    ProgressDialog mProgressDialog;
    MethodsStore theStore;
    ArrayAdapter accountAdapter;
    /**
     * Logout dialog, held per screen instance.
     */
    CustomDialog dialog = null;

    Button submitButton;

    /**
     * When this box is checked, Send requires a name in txtFavTitle, and the success callback
     * saves the biller as a favorite under that name.
     */
    CheckBox chkFaves;

    @Inject
    Api api;

    public Unity getApp(){
        return ((Unity)getApplication());
    }
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the flag is set, the token is removed and Login starts with CLEAR_TASK. The method
        // then goes on to refresh the account list anyway.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // The account list is rebuilt on each resume, so it always holds just the current wallet
        // number in international form. accountAdapter is made in onCreate, which runs before onResume.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(PayWalletChurchesActivity.this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walletpay_churches);
        // Injection happens before any listener is wired up, so api is ready when the submit
        // button is first pressed.
        DaggerUtil.getApiComponent("https://www.etranzact.net/MobileGate/").inject(this);

        final Toolbar localToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");

        lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        imgDistro = (ImageView) findViewById(R.id.imgDistro);

        txtFavTitle = (TextView) findViewById(R.id.txtCheck);

        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        // The adapter is built over myAccounts while the list is still empty. onResume, which runs
        // after onCreate, adds the number.
        accountAdapter = new ArrayAdapter<String>(PayWalletChurchesActivity.this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        churchTypeSpinner = (Spinner) findViewById(R.id.spnChurchType);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.church_donation_entries, R.layout.spinner_center_item);
        adapter2.setDropDownViewResource(R.layout.spinner_center_item_new);
        churchTypeSpinner.setAdapter(adapter2);
        churchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                churchTypeSelectedValues = getResources().getStringArray(R.array.donation_values);
                // churchType is set only here, from the position of the chosen entry.
                churchType = churchTypeSelectedValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Leaves churchType at its previous value.
                return;
            }
        });

        pinField = (EditText) findViewById(R.id.txtPin);

        amountField = (EditText) findViewById(R.id.txtAmount);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        descriptionField = (EditText) findViewById(R.id.txtDescription);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);

        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button butOK = new Button(PayWalletChurchesActivity.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming saves loggedOut as the login status and starts Login with
                        // NEW_TASK and CLEAR_TASK, which removes every screen of the current task.
                        Util.SaveStringData(PayWalletChurchesActivity.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletChurchesActivity.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                Button butCancel = new Button(PayWalletChurchesActivity.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialog is the field assigned just below before show(), so it is set
                        // whenever this Cancel button is pressed.
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(PayWalletChurchesActivity.this, "Unity Wallet",
                        getResources().getString(R.string.app_logout_msg),
                        butOK, butCancel, null);
                dialog.show();
            }
        });

        submitButton = (Button) this.findViewById(R.id.btnSend);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });



        //picasso image
        Picasso.with(this).load("file:///android_asset/" + imageUrl)
                .into(imgDistro);
        lblElectricityDistro.setText(billerName);
    }

    /**
     * Returns true only when description, amount and PIN are all non-empty. Send checks the
     * favorite name, the PIN length and the offering type separately.
     */
    public boolean validateInputFields(){
        boolean verified = false;

        if(TextUtils.isEmpty(descriptionField.getText()) || TextUtils.isEmpty(amountField.getText()) ||
                TextUtils.isEmpty(pinField.getText())){
            verified = false;
        }else{
            verified = true;
        }
        return verified;
    }

    /**
     * Builds the confirmation text.
     */
    public String composeConfirmationMessage(String billerName, String phoneNum,
                                             String amount, String myAccount,
                                             String offeringType){
        // Puts one value on each line. For example, biller B, number N, amount "1,000", account N
        // and type T give "Biller - B\nReceiver's Mobile No - N\nAmount -  1,000\nAccount To Use -
        // N\nOffering Type - T".
        String confirmationMessage =  "Biller - " + billerName + "\nReceiver's Mobile No - " + phoneNum + "\nAmount -  " + amount +
                "\nAccount To Use - " + myAccount + "\nOffering Type - " + offeringType;
        return confirmationMessage;
    }
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The checks run in this order, and each failure shows its own alert and stops: required
     * fields, then a favorite name when the box is ticked, then a PIN of exactly four characters,
     * then an offering type other than "NULL".
     */
    public void Send(){

        hideKeyboard();

        pin = pinField.getText().toString();
        // Stays null until the spinner reports a selection, and theOfferingType.equalsIgnoreCase below
        // would then throw.
        String offeringType = churchType;
        boolean inputFormValidated = validateInputFields();
        if(!inputFormValidated){
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        }else{
            if(chkFaves.isChecked() && TextUtils.isEmpty(txtFavTitle.getText()) ){
                AlertedHelper.Alert("Please enter a name to save this favorite as.", this);
            }else {
                final String theOfferingType = offeringType;
                if(pin.length() != 4 || pin == null || pin.equals("")){
                    AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
                }else{
                    // The comparison ignores case, so "null" or "Null" from the values array also
                    // counts as no offering type chosen.
                    if(theOfferingType.equalsIgnoreCase("NULL")){
                        AlertedHelper.Alert("Please select an Offering Type", this);
                    }else{

                        // Kept in a field because the success callback writes the transaction
                        // through it after this method has returned.
                        dbHelper = DBHand.getInstance(this);
                        alias = EtzModel.WalletAlias;
                        // The payment uses the stored number as it is, not the international form
                        // shown in accountSpinner. The account and the receiver number are the
                        // same value.
                        final String myAccount = Util.retriveStringData(PayWalletChurchesActivity.this, "walletPhoneNumber");

                        final String phoneNum = Util.retriveStringData(PayWalletChurchesActivity.this, "walletPhoneNumber");
                        String newamount = amountField.getText().toString();
                        // Commas are removed only for the payload. An entry of "1,500" appears as
                        // "1,500" in the confirmation and is sent as "1500".
                        amount = newamount.replace(",", "");

                        // Nothing is sent until OK is pressed. Cancel closes the dialog and leaves
                        // every input as it was for editing.
                        new AlertDialog.Builder(PayWalletChurchesActivity.this)
                                .setTitle(getResources().getString(R.string.confirmation_entries))
                                .setMessage(composeConfirmationMessage(billerName, phoneNum, newamount, myAccount, offeringType))
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Built when OK is clicked, from the fields set above, so
                                        // the payload carries the values shown in the
                                        // confirmation, with the amount's commas removed.
                                        WalletChurchPayment payload = new WalletChurchPayment(alias, myAccount, phoneNum, amount, theOfferingType, billerAlias, pin);
                                        String finalPayload = payload.toUrlRsaPayload();

                                        // The progress dialog appears only once the user confirms,
                                        // and Back cannot dismiss it while the request runs.
                                        mProgressDialog = new ProgressDialog(PayWalletChurchesActivity.this);
                                        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.show();

                                        // Only onTransactionSuccess is overridden, so every other
                                        // outcome is left to JsonResponseCallback.
                                        api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayWalletChurchesActivity.this, mProgressDialog) {
                                            @Override
                                            protected void onTransactionSuccess(JsonResponse res) {
                                                // Records local time as day-month-year plus 12-hour
                                                // time with an AM/PM marker, using the device's
                                                // default locale.
                                                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                String date = df.format(Calendar.getInstance().getTime());
                                                // The history entry is written only for a successful
                                                // payment, before the favorite and the result
                                                // dialog, and it holds the server's status message.
                                                dbHelper.addTransaction(new Transactions("Pay Church", date, res.getStatusMessage()));

                                                if (chkFaves.isChecked()) {
                                                    // The favorite is saved only after the payment
                                                    // succeeds. It uses the wallet number and biller
                                                    // alias, with the name typed in txtFavTitle.
                                                    WalletFaves.create(getApplicationContext(), new WalletFaves.Create.BILLER(phoneNum, billerAlias, null, txtFavTitle.getText().toString()));
                                                }
                                                // OK leads back to PayWalletBillsActivity and closes
                                                // this screen. The dialog can be cancelled, and
                                                // closing it that way leaves the user here with the
                                                // form still filled.
                                                new AlertDialog.Builder(PayWalletChurchesActivity.this)
                                                        .setMessage(res.getStatusMessage())
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent intentBack = new Intent(PayWalletChurchesActivity.this, PayWalletBillsActivity.class);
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
            }
        }
    }
}
