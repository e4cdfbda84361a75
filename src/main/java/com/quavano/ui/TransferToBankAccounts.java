/*
 * Collects a transfer from one of the user's stored accounts to a bank account, confirms it, and
 * sends it to a payment gateway through Retrofit. onCreate builds the API client and wires the
 * views. The bank picker and the contacts picker return their choices through onActivityResult,
 * which fills the recipient fields and the bankCode, bankName and name fields. Send validates the
 * form, shows a confirmation dialog and, on OK, posts an encoded payload; the response status then
 * selects success, USSD authorization or an error message. The USSD path dials a code through
 * call, which may first go through the CALL_PHONE permission request and come back via
 * onRequestPermissionsResult.
 */
package com.quavano.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.BankTransferPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TransferToBankAccounts extends ActionBarActivity {

    /**
     * Form inputs. amountField carries a NumberTextWatcher and may hold commas, which Send strips
     * for the payload while the confirmation still shows the text as typed.
     */
    EditText amountField,
            pinField, phoneNumberField,
            descriptionField, firstNameField,
            lastNameField;
    /**
     * Holds the recipient account number, which code fills from the bank picker result or from a
     * saved beneficiary.
     */
    TextView accountNumberField;
    /**
     * Drawable resource id of the chosen bank's image, read from the picker's "bankImgRes" extra;
     * it defaults to 0 when that extra is absent.
     */
    int img;
    Spinner bankSpinner, accountTypeSpinner;
    ImageView imgSelectedBank;
    DBHand dbHelper;
    /**
     * Both layouts open the bank picker; after a pick, linear2 is hidden and linear1 is shown.
     */
    LinearLayout linear1, linear2;
    ScrollView scroll;
    ProgressDialog mProgressDialog;
    /**
     * When checked, a successful transfer is also saved as a favorite under the name typed in
     * txtCheck, so Send then requires that name to be non-empty.
     */
    CheckBox chkFaves;
    EditText txtCheck;

    ImageView imageNav;
    /**
     * Set from the bank picker result; bankCode goes into the payload and favorites, and bankName
     * into the confirmation text.
     */
    String accNumber, bankName,firstName, lastName, bankCode;

    /**
     * Request code for the CALL_PHONE permission, matched in onRequestPermissionsResult.
     */
    private static final int PERM_REQ_CODE_RPS = 0;
    /**
     * Backing list of accountAdapter. onResume refills it in place, so the adapter shows the new
     * items after notifyDataSetChanged.
     */
    List<String> myAccounts = new ArrayList<>();
    /**
     * Request code for the contacts picker. It differs from the bank picker's request code 1, so
     * onActivityResult can tell the two results apart.
     */
    final int PICK_CONTACT = 1000;
    /**
     * Keeps the USSD code across the permission request so onRequestPermissionsResult can dial it
     * once permission is granted.
     */
    String ussdCode;


    Spinner accountSpinner;
    ArrayAdapter accountAdapter;
    /**
     * Casts the Application to Unity, so the app must run with Unity as its application class or
     * the cast throws ClassCastException.
     */
    public Unity getApp(){
        return (Unity) getApplication();
    }
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Each interaction calls touch() and clears the timer-finished flag that onResume checks
        // before forcing a new login.
        getApp().touch();
        getApp().setTimerFinished(false);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // When the application's timer has finished, the stored "apptoken" is removed and Login
        // starts in a new, cleared task, so back cannot return here. The account reload below
        // still runs for this instance.
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // Rebuilds the account list from stored strings: "accSize" gives the count and "acc0"
        // onward give the entries. For example, an accSize of "2" reads acc0 and acc1.
        // accountAdapter already exists here because onCreate runs before onResume.
        myAccounts.clear();
        int size = Integer.parseInt(Util.retriveStringData(this,"accSize"));
        for(int j = 0; j < size; j++){
            myAccounts.add(Util.retriveStringData(this,"acc" + j));
        }
        accountAdapter.notifyDataSetChanged();
    }

    Api api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_to_bank_accounts);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Level NONE makes the logging interceptor pass requests through without logging anything.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(logger).build();

        // The client used by the API allows 180 seconds each for connect, read and write.
        // StringConverterFactory is registered before Gson, so Retrofit offers each type to it
        // first.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://payments.example/gateway/"))
                .client(new OkHttpClient.Builder().connectTimeout(180, TimeUnit.SECONDS).readTimeout(180, TimeUnit.SECONDS).writeTimeout(180, TimeUnit.SECONDS).addInterceptor(logger).build())
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Every network call in Send goes through this api instance.
        api = retrofit.create(Api.class);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // Clearing the title leaves the back arrow, which acts like the system back button through
        // onBackPressed.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();}
        });

        txtCheck = (EditText)findViewById(R.id.txtCheck);
        chkFaves = (CheckBox)findViewById(R.id.chkFaves);
        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NavigationActivity on top of this screen without finishing it.
                Intent intentNav = new Intent(TransferToBankAccounts.this,NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        accountSpinner = (Spinner) findViewById(R.id.account_to_use);
        // Adapter over myAccounts, which is still empty at this point; onResume fills it.
        accountAdapter = new ArrayAdapter(this,R.layout.spinner_center_item,myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        View.OnClickListener bankPickerListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the picker requires a chosen source account. Without one, the alert is
                // shown and no picker starts. The result returns with request code 1.
                Intent intent = new Intent(TransferToBankAccounts.this, BankPicker.class);
                if (accountSpinner.getSelectedItem() == null) {
                    AlertHelper.Alert("Please select an account to use", TransferToBankAccounts.this);
                    return;
                }
                // The selected account is passed to the picker.
                intent.putExtra("Account",accountSpinner.getSelectedItem().toString());
                startActivityForResult(intent, 1);
            }
        };

        scroll = (ScrollView)findViewById(R.id.scrollView);
        linear1 = (LinearLayout)findViewById(R.id.linear1);
        linear2 = (LinearLayout)findViewById(R.id.linear2);
        linear1.setOnClickListener(bankPickerListener);
        linear2.setOnClickListener(bankPickerListener);
        imgSelectedBank = (ImageView)findViewById(R.id.imgUserAccount);

        pinField = (EditText) findViewById(R.id.user_transaction_pin);
        amountField = (EditText)findViewById(R.id.bank_transfer_amount);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));

        phoneNumberField = (EditText)findViewById(R.id.benficiary_mobile);
        descriptionField = (EditText)findViewById(R.id.transaction_purpose);
        accountNumberField = (TextView)findViewById(R.id.lblUserAccountNumber);
        firstNameField = (EditText)findViewById(R.id.first_name);
        lastNameField = (EditText)findViewById(R.id.last_name);


        // Submit runs Send, which does all validation before any network call.
        View submit = findViewById(R.id.submit_bank_transfer);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });



        View buttonPhone = findViewById(R.id.plus_button_phone);
        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a contact's phone entry. The result returns under PICK_CONTACT, and its
                // number fills the beneficiary mobile field.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

    }
    /**
     * Shows saved beneficiaries from DBHand.fetchChildren(1) in a dialog, and choosing one fills
     * the recipient account number and phone. Each of the four columns is bound to the view at the
     * same position in the id array, so "alias" lands in the hidden account number view.
     */
    public void savedBen(){
        dbHelper = DBHand.getInstance(this);
        Cursor beneficiaryCursor = dbHelper.fetchChildren(1);
        String[] columns = new String[]{
                "accountName",
                "alias",
                "accountPhone",
                "bankCode",
        };

        final SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(
                this, R.layout.data_list_item,
                beneficiaryCursor,
                columns,
                new int[]{
                        R.id.textViewer,
                        R.id.hiddentextBankBenAccNum,
                        R.id.hiddentextBankBenPhone,
                        R.id.hiddentextBankCode
                }
        );

        new AlertDialog.Builder(this)
                .setTitle("Select Beneficiary")
                .setAdapter(dataAdapter,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Get the cursor, positioned to the corresponding row in the result set
                                Cursor cursor = (Cursor) dataAdapter.getItem(which);

                                // Get the user number from this row in the database.
                                String accName = cursor.getString(cursor.getColumnIndexOrThrow("accountName"));
                                // The "alias" column supplies the account number written to the
                                // recipient field.
                                String accNumber = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
                                String accPhone = cursor.getString(cursor.getColumnIndexOrThrow("accountPhone"));
                                String accBank = cursor.getString(cursor.getColumnIndexOrThrow("bankCode"));

                                accountNumberField.setText(accNumber);
                                phoneNumberField.setText(accPhone);

                                // The bank code's index in BanksValuesArray is used as the spinner
                                // position, so that array's order must match the spinner's
                                // entries.
                                if(!TextUtils.isEmpty(accBank)){
                                    String[] bankCodes = getResources().getStringArray(R.array.BanksValuesArray);
                                    int spinnerpos = Arrays.asList(bankCodes).indexOf(accBank);
                                    bankSpinner.setSelection(spinnerpos);
                                }

                            }
                        })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only a single granted CALL_PHONE result for this request code retries the USSD call with
        // the saved code. A denial leaves the code unused.
        if (requestCode == PERM_REQ_CODE_RPS && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call(ussdCode);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a contact result, the picked URI is queried for name, number and thumbnail, but only
        // the number is read. It is passed through Util.internationalizeNumber and written to the
        // phone field.
        if (requestCode == PICK_CONTACT) {
            if (resultCode == RESULT_OK) {

                Uri contactData = data.getData();
                String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
                Cursor contactCursor = getContentResolver().query(contactData, projection,null,null,null);
                if (contactCursor != null) {
                    // Positions the cursor on the first row of the result before the number is
                    // read.
                    contactCursor.moveToFirst();

                    int phoneNumberIdx = contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber =    contactCursor.getString(phoneNumberIdx);

                    phoneNumberField.setText(Util.internationalizeNumber(phoneNumber));
                    contactCursor.close();
                }

            }
        }


        // For a bank picker result (request code 1), the selected-bank layout is shown and the
        // scroll view gets 80dp of top padding. The bank and account extras are then copied into
        // fields that Send uses later.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                linear2.setVisibility(View.GONE);
                linear1.setVisibility(View.VISIBLE);
                scroll.setPadding(0, Util.dptopx(this,80), 0, 0);

                // Missing extras give 0 for the image and null for the strings.
                img = data.getIntExtra("bankImgRes", 0);
                bankCode = data.getStringExtra("bankCode");
                accNumber = data.getStringExtra("account");
                bankName = data.getStringExtra("bankName");
                firstName = data.getStringExtra("first");
                lastName = data.getStringExtra("last");

                // Names are overwritten only when the picker supplied them. Any "~" is removed
                // from the last name, so "ab~c" becomes "abc".
                if(firstName != null)
                    firstNameField.setText(firstName);
                if(lastName != null)
                    lastNameField.setText(lastName.replace("~", ""));
                accountNumberField.setText(accNumber);
                imgSelectedBank.setImageResource(img);

            }
        }
    }
    /**
     * Requires phone, amount, pin and recipient account number to be non-empty. Description and
     * names are optional, and Send checks the pin length separately.
     */
    public boolean validateInputFields(){
        boolean verified = true;

        if(TextUtils.isEmpty(phoneNumberField.getText()) ||
           TextUtils.isEmpty(amountField.getText()) ||
           TextUtils.isEmpty(pinField.getText()) ||
           TextUtils.isEmpty(accountNumberField.getText()))
        {
            verified = false;
        }
        return verified;
    }
    /**
     * Builds the five-line confirmation text. Send passes the amount with its commas, so the user
     * sees the value as typed.
     */
    public String composeConfirmationMessage(String bankName,String phoneNumber, String amount, String alias, String accountNumber){
      return  "Bank - " + bankName + "\n" +
                "Receiver's Mobile No - " + phoneNumber + "\n" +
                "Amount -  " + amount + "\n" +
                "Account To Use - " + alias + "\n" +
                "Recipient Account Number - " + accountNumber;

    }

    /**
     * getCurrentFocus returns null when no view has focus; in that case there is no keyboard
     * window to hide.
     */
    public void hideKeyboard(){
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Checks run in order and stop at the first failure: required fields, a favorite name when
     * saving a favorite, a four-character pin, then a selected source account. Only then is the
     * confirmation dialog shown, and nothing is sent until the user taps OK.
     */
    public void Send(){
        hideKeyboard();

        final String pin = pinField.getText().toString();

        if (!validateInputFields()){
            AlertHelper.Alert("Please ensure that all required fields are correctly filled.\n" +
                    "Required fields are marked with a '#'.",this);

        }else if(chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())){
            AlertHelper.Alert("Please enter a name to save this favorite as.",this);
        }else if ((pin.length() != 4) || (pin == null) || (pin.equals(""))) {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);

        } else {

            dbHelper = DBHand.getInstance(this);
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", TransferToBankAccounts.this);
                return;
            }
            final String alias = accountSpinner.getSelectedItem().toString();
            // The source account number is the alias with its first six characters dropped, so
            // "ABCDEF12345" gives "12345". An alias shorter than six characters throws
            // StringIndexOutOfBoundsException.
            final String myAccount = alias.substring(6);
            final String description = descriptionField.getText().toString().trim();
            // The beneficiary phone is normalised the same way as picked contacts. The user's own
            // phone comes from the stored "phonenumber".
            final String phoneNumber = Util.internationalizeNumber(phoneNumberField.getText().toString());
            final String myPhone = Util.retriveStringData(this, "phonenumber");
            final String newamount = amountField.getText().toString();
            // Commas are stripped for the payload, so "1,250.50" becomes "1250.50"; the
            // confirmation still shows newamount.
            final String amount = newamount.replace(",", "");
            final String accountNumber = accountNumberField.getText().toString();

            android.app.AlertDialog.Builder confirmationAlertbox = new android.app.AlertDialog.Builder(this)
                    .setTitle(this.getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(bankName,phoneNumber,newamount,alias,accountNumber))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The description is added only when it is non-empty. The beneficiary
                            // number is added only when it is non-empty and matches
                            // Patterns.PHONE. toUrlRsaPayload produces the string that is sent
                            // along with the user's phone.
                            BankTransferPayload payload = new BankTransferPayload(alias, myAccount, myPhone, amount, accountNumber,bankCode,pin);
                            if (!TextUtils.isEmpty(description))
                                payload.setDesc(description);
                            if (Patterns.PHONE.matcher(phoneNumber).matches() && !TextUtils.isEmpty(phoneNumber))
                                payload.setBen_num(phoneNumber);

                            String finalPayload = payload.toUrlRsaPayload();

                            // The progress dialog cannot be cancelled, so each callback branch
                            // below dismisses it before showing its own dialog.
                            mProgressDialog = new ProgressDialog(TransferToBankAccounts.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();


                            api.jsonReceiver(myPhone, finalPayload).enqueue(new retrofit2.Callback<JsonResponse>() {
                                @Override
                                public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                                    // Retrofit sets an error body for a non-success HTTP response.
                                    // Its status message is shown, and no transaction or favorite
                                    // is recorded.
                                    if (response.errorBody() != null) {
                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        new AlertDialog.Builder(TransferToBankAccounts.this)
                                                .setTitle("Network or Server error")
                                                .setMessage(response.message())
                                                .setPositiveButton("OK", null)
                                                .show();
                                    } else {
                                        JsonResponse res = response.body();
                                        int status = res.getStatus();
                                        // Status 0 or any value of 1000 or more, such as 1005,
                                        // counts as success. Status 37 asks for USSD
                                        // authorization, and any other value only shows the
                                        // server's message. Both success paths log a "Bank Account
                                        // Transfer" transaction stamped with day-month-year and
                                        // 12-hour time.
                                        if (status == 0 || status >= 1000) {
                                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                            String date = df.format(Calendar.getInstance().getTime());
                                            dbHelper.addTransaction(new Transactions("Bank Account Transfer", date, res.getStatusMessage()));

                                            // The favorite stores the user's phone, the bank code,
                                            // the recipient account, the name from txtCheck and
                                            // the beneficiary phone.
                                            if (chkFaves.isChecked()) {
                                                Faves.create(
                                                        getApplicationContext(),
                                                        new Faves.Create.BANK(
                                                                myPhone,
                                                                bankCode,
                                                                accountNumber,
                                                                txtCheck.getText().toString(),
                                                                phoneNumber
                                                        )
                                                );
                                            }

                                            showSuccess(res);

                                        } else {
                                            // Logs the transaction and saves the favorite just as
                                            // the success path does, but the dialog then offers to
                                            // dial the USSD code found in the message.
                                            if(status==37){
                                                if (mProgressDialog != null && mProgressDialog.isShowing()){
                                                    mProgressDialog.dismiss();
                                                }
                                                // show USSD here
                                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                String date = df.format(Calendar.getInstance().getTime());
                                                dbHelper.addTransaction(new Transactions("Bank Account Transfer", date, res.getStatusMessage()));

                                                if (chkFaves.isChecked() ) {
                                                    Faves.create(
                                                            getApplicationContext(),
                                                            new Faves.Create.BANK(
                                                                    myPhone,
                                                                    TransferToBankAccounts.this.bankCode,
                                                                    accountNumber,
                                                                    TransferToBankAccounts.this.txtCheck.getText().toString(),
                                                                    phoneNumber
                                                            )
                                                    );

                                                }
                                                showSuccessUssd(res);
                                            }else{
                                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                                    mProgressDialog.dismiss();
                                                new AlertDialog.Builder(TransferToBankAccounts.this)
                                                        .setMessage(res.getStatusMessage())
                                                        .setPositiveButton("OK", null)
                                                        .show();

                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonResponse> call, Throwable t) {
                                    if (mProgressDialog!=null&&mProgressDialog.isShowing()){
                                        mProgressDialog.dismiss();
                                    }
                                    new AlertDialog.Builder(TransferToBankAccounts.this)
                                            .setTitle("Network or Server error")
                                            .setMessage(t.getLocalizedMessage())
                                            .setPositiveButton("OK", null)
                                            .show();
                                }
                            });
                        }
                    });
            confirmationAlertbox.show();
        }
    }
    /**
     * OK opens UnityMain and finishes this screen, so back does not return to the completed form.
     */
    private void showSuccess(JsonResponse res){
        new AlertDialog.Builder(this)
                .setMessage(res.getStatusMessage())
                .setTitle("Transaction successful")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intentBack = new Intent(TransferToBankAccounts.this,UnityMain.class);
                                startActivity(intentBack);
                                finish();
                            }
                        }
                ).show();
    }
    /**
     * Shows the server message with an option to dial the code in it: OK passes the code to call,
     * and Cancel does nothing.
     */
    private void showSuccessUssd(JsonResponse res){

        // the USSD code is the fourth word of the message, before the first '#'
        String[] splitMsg1 = res.getStatusMessage().split("#");
        String[] splitMsg2 = splitMsg1[0].split(" ");
        // The message needs at least four space-separated words before its first "#", or this
        // index throws. For example, "Please dial code *1*2 to approve#" leaves "Please dial code
        // *1*2 to approve", whose fourth word is "*1*2".
        final String finalMessageForUssd = splitMsg2[3];

        new AlertDialog.Builder(this)
                .setMessage(res.getStatusMessage())
                .setTitle("Authorization Required")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                call(finalMessageForUssd);
                            }
                        }
                ).setNegativeButton("Cancel",null).show();
    }
    /**
     * Either request's answer arrives in onRequestPermissionsResult under PERM_REQ_CODE_RPS. The
     * explanation dialog cannot be cancelled and has only the yes button.
     */
    private void doPermissionGrantedStuffs() {

        // The rationale is only true after the user has refused once. Until then the permission is
        // requested directly. The rationale dialog's button then requests it.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE);

        //check if we should show dialog explaining reason for permission
        if (showRationale) {
            //show dialog
            android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(this);
            alertBuilder.setTitle("Permission Request")
                    .setMessage("This app needs your permission to dial USSD code on your device.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(TransferToBankAccounts.this, new String[]{android.Manifest.permission.CALL_PHONE}, PERM_REQ_CODE_RPS);
                        }
                    });
            android.app.AlertDialog alert = alertBuilder.create();
            alert.show();

        } else {
            //request for permission
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, PERM_REQ_CODE_RPS);

        }
    }
    /**
     * Without CALL_PHONE this only starts the permission flow. The USSD code is kept, so it is
     * dialled once permission is granted.
     */
    private void call(String finalMessageForUssd){
        // The code is saved before the permission check so the retry from
        // onRequestPermissionsResult dials the same code.
        ussdCode = finalMessageForUssd;
        //check permissions for call
        if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            //request permission
            doPermissionGrantedStuffs();
        } else {
            //has permission
            //make the call
            try {
                Intent localIntent = new Intent(Intent.ACTION_CALL);

                final String ussddialer = finalMessageForUssd;
                final String encodedHashSuffix = ussddialer+ android.net.Uri.encode("#");

                // The "#" is appended percent-encoded as "%23" because a raw "#" would start the
                // URI fragment and be lost from the dialled number. For example, "*1*2" becomes
                // "tel:*1*2%23".
                localIntent.setData(android.net.Uri.parse("tel:" + ussddialer+ android.net.Uri.encode("#")));

                startActivityForResult(localIntent,1);

                // Leaves this screen right after the call is started.
                onBackPressed();

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

}
