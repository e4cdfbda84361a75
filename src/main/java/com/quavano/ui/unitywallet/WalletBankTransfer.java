/*
 * Runs the screen where a wallet user sends money from their wallet to a bank account. The user
 * fills the fields, either by hand or through the bank-picker screen and the contacts picker, and
 * then submits. Submitting checks the input and shows a confirmation dialog. On OK it builds an
 * encrypted URL payload and posts it through the Retrofit Api. A success status records a local
 * transaction, can save a favourite, and returns to the wallet home screen. The app-wide idle
 * timer in Unity is reset on each touch and checked on resume to force a new login.
 */
package com.quavano.ui.unitywallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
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
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.WalletBankTransferPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity state lives in fields because the picker results, the submit handler and the network
 * callback all read the same values, such as bankCode and accNumber.
 */
public class WalletBankTransfer extends AppCompatActivity {

    Spinner bankSpinner, accountSpinner;
    Spinner accountTypeSpinner;
    ImageView imgSelectedBank;
    EditText phoneNumberField;
    EditText amountField, pinField, descriptionField;
    /**
     * Filled only from the bank picker's result. bankCode stays null until the user picks a bank.
     */
    String bankCode = null, accNumber, bankName;
    EditText firstNameField, lastNameField;
    String firstName, lastName;
    /**
     * Request code for the contacts picker; the bank picker uses request code 1.
     */
    final int PICK_CONTACT = 1000;
    TextView accountNumberField;
    int img;
    ImageView imageLogout;
    /**
     * Held by this instance of the activity; the Cancel button's listener reads it to close the
     * logout dialog it belongs to.
     */
    CustomDialog dialog = null;
    Api api;
    ProgressDialog mProgressDialog;
    DBHand dbHelper;
    /**
     * Backs accountSpinner. onResume refills it with exactly one entry, the stored wallet number.
     */
    List<String> myAccounts = new ArrayList<>();
    ArrayAdapter accountAdapter;
    ScrollView scroll;
    LinearLayout linear1, linear2;
    /**
     * When checked, a successful transfer is also saved as a favourite under the name typed in
     * txtCheck.
     */
    CheckBox chkFaves;
    EditText txtCheck;

    /**
     * Casts the Application to Unity, which holds the shared inactivity timer.
     */
    public Unity getApp() {
        return (Unity) this.getApplication();
    }

    /**
     * Every touch restarts the idle timer and clears its finished flag, so an active user is never
     * sent to Login.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    /**
     * If the idle timer ran out while the activity was in the background, the stored app token is
     * removed and Login becomes the only task. The account list below is refreshed either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(WalletBankTransfer.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }

		// Clearing the list before adding keeps a single entry across repeated resumes.
		// accountAdapter is built in onCreate, which always runs before onResume, so it is set
		// here.
		myAccounts.clear();
		myAccounts.add(com.quavano.ui.util.Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));
		accountAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the HTTP stack, wires the toolbar and logout icon, binds the form views, and attaches
     * the picker and submit handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_bank_transfer);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // Request bodies carry the transaction payload, so they are not logged
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        new okhttp3.OkHttpClient.Builder()
                .addInterceptor(logger)
                .build()
                ;


        // Long timeouts of 180 seconds for connect, read and write, so a slow transfer response is
        // still waited for rather than failing early.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(logger)
                .build()
                ;

        // The String converter is registered before Gson, so Retrofit offers each type to it first
        // and Gson handles the rest.
        Retrofit retrofit=new Retrofit.Builder().baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                ;

        api=retrofit.create(Api.class);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // A null title leaves the toolbar free for the custom layout's own views.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.back_arrow));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        // The logout icon asks for confirmation. OK marks the stored login status as logged out
        // and restarts at Login in a cleared task.
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button butOK = new Button(WalletBankTransfer.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.SaveStringData(WalletBankTransfer.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(WalletBankTransfer.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        WalletBankTransfer.this.finish();
                    }
                });
                Button butCancel = new Button(WalletBankTransfer.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog = new CustomDialog(WalletBankTransfer.this, "Acme Wallet", getResources().getString(R.string.app_logout_msg), butOK, butCancel, null);
                dialog.show();
            }
        });

        accountSpinner = (Spinner) findViewById(R.id.account_to_use);


        // The spinner rows and the dropdown rows use different item layouts.
        accountAdapter = new ArrayAdapter(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        // Both account rows open the bank picker with request code 1 and pass the currently
        // selected wallet account, which is always the single entry added in onResume.
        View.OnClickListener accountPickerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WalletBankTransfer.this, WalletBankPicker.class);
				intent.putExtra("Account", accountSpinner.getSelectedItem().toString());
                WalletBankTransfer.this.startActivityForResult(intent, 1);
            }
        };

        scroll = (ScrollView) findViewById(R.id.scrollView);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        linear2 = (LinearLayout) findViewById(R.id.linear2);

        // linear2 is the empty-state row and linear1 shows the chosen bank; onActivityResult swaps
        // their visibility once a bank is picked.
        linear1.setOnClickListener(accountPickerClickListener);
        linear2.setOnClickListener(accountPickerClickListener);

        imgSelectedBank = (ImageView) findViewById(R.id.imgUserAccount);

        pinField = (EditText) findViewById(R.id.user_transaction_pin);
        amountField = (EditText) findViewById(R.id.bank_transfer_amount);
        // Formats the amount while the user types. Send strips commas before sending.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        phoneNumberField = (EditText) findViewById(R.id.benficiary_mobile);
        descriptionField = (EditText) findViewById(R.id.transaction_purpose);
        accountNumberField = (TextView) findViewById(R.id.lblUserAccountNumber);
        firstNameField = (EditText) findViewById(R.id.first_name);
        lastNameField = (EditText) findViewById(R.id.last_name);

        // The submit button runs Send, which validates, confirms and then transmits.
        findViewById(R.id.submit_bank_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Send();
            }
        });

        // Opens the contacts app limited to phone entries; the chosen number arrives in
        // onActivityResult under PICK_CONTACT.
        findViewById(R.id.plus_button_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                WalletBankTransfer.this.startActivityForResult(intent, PICK_CONTACT);
            }
        });
    }

    /**
     * Shows saved beneficiaries from the local database in a list dialog. Picking one copies its
     * account number, phone and bank into the form.
     */
    public void savedBen() {

        dbHelper = DBHand.getInstance(WalletBankTransfer.this);
        // fetchChildren(1) returns the cursor that feeds the list. The SimpleCursorAdapter needs
        // the columns named below to be present in it.
        Cursor cd = dbHelper.fetchChildren(1);

        // The columns map in order to the views in "to": accountName to the visible text, alias,
        // accountPhone and bankCode to hidden views.
        final String[] columns = new String[]{
                "accountName",
                "alias",
                "accountPhone",
                "bankCode"
        };
        final int[] to = new int[]{
                R.id.textViewer,
                R.id.hiddentextBankBenAccNum,
                R.id.hiddentextBankBenPhone,
                R.id.hiddentextBankCode,
        };
        final SimpleCursorAdapter dataAdapter;
        dataAdapter = new SimpleCursorAdapter(this,
                R.layout.data_list_item, cd, columns, to);

        // On a tap, the adapter's item is the cursor moved to that row, so the getString calls
        // read the chosen beneficiary.
        new AlertDialog.Builder(WalletBankTransfer.this)
                .setTitle("Select Beneficiary")
                .setAdapter(dataAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Cursor cursor = (Cursor) dataAdapter.getItem(item);

                        cursor.getString(cursor.getColumnIndexOrThrow("accountName"));

                        String accNumber = cursor.getString(cursor.getColumnIndexOrThrow("alias"));

                        String accPhone = cursor.getString(cursor.getColumnIndexOrThrow("accountPhone"));

                        String accBank = cursor.getString(cursor.getColumnIndexOrThrow("bankCode"));

                        // The alias column holds the account number shown in the account field.
                        accountNumberField.setText(accNumber);
						phoneNumberField.setText(accPhone);

									// The bank is chosen by finding bankCode's position in
									// BanksValuesArray. For example, if the code is the third
									// value, spinner position 2 is selected.
									if (!TextUtils.isEmpty(accBank)) {

										String bankCodes[] = getResources().getStringArray(R.array.BanksValuesArray);
										int spinnerpos = Arrays.asList(bankCodes).indexOf(accBank);
										bankSpinner.setSelection(spinnerpos);
									}



                    }
                }).show();
    }

    /**
     * Handles two results: a picked contact (PICK_CONTACT) and the bank picker's choice (request
     * code 1). Other codes and cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK) {

            Uri contactData = data.getData();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
            Cursor c = getContentResolver().query(contactData, projection, null, null, null);

            if (c != null) {
                // Only the first row of the picked contact is read; its NUMBER column is converted
                // to international form before it is shown.
                c.moveToFirst();
                int phoneNumberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String phoneNumber = c.getString(phoneNumberIdx);
				phoneNumberField.setText(com.quavano.ui.util.Util.internationalizeNumber(phoneNumber));
                c.close();
            }
        }

        // A bank-picker result switches to the selected-bank row and adds 80dp of top padding to
        // the scroll view to make room for it.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

            linear2.setVisibility(View.GONE);
            linear1.setVisibility(View.VISIBLE);
            scroll.setPadding(0, com.quavano.ui.util.Util.dptopx(this, 80), 0, 0);

            // Extras from the picker. A missing bankImgRes gives 0, and the other fields become
            // null if they are absent.
            img = data.getIntExtra("bankImgRes", 0);
            bankCode = data.getStringExtra("bankCode");
            accNumber = data.getStringExtra("account");
            firstName = data.getStringExtra("first");
            lastName = data.getStringExtra("last");
            bankName = data.getStringExtra("bankName");

            if (firstName != null) {
                firstNameField.setText(firstName);
            }
            if (lastName != null) {
                // Tildes are stripped from the last name before it is displayed.
                lastNameField.setText(lastName.replace("~", ""));
            }

            accountNumberField.setText(accNumber);
            imgSelectedBank.setImageResource(img);


        }
    }

    /**
     * Only checks that phone, amount, PIN and account number are not empty; their format is not
     * checked here. The description and the name fields are optional.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(phoneNumberField.getText())
        ||TextUtils.isEmpty(amountField.getText())
        ||TextUtils.isEmpty(pinField.getText())
        ||TextUtils.isEmpty(accountNumberField.getText())) {
                verified = false;
        }
        return verified;
    }

    /**
     * Builds the multi-line confirmation text; a null bankName is printed as "null".
     */
    public String composeConfirmationMessage(String bankName, String phoneNumber, String amount, String myAccount, String accountNumber) {

        return "Bank - " + bankName + "\nReceiver's Mobile No - " + phoneNumber + "\nAmount -  " + amount + "\nAccount To Use - " + myAccount + "\nRecipient Account Number - " + accountNumber;

    }

    /**
     * Hides the soft keyboard only when a view has focus, since the window token comes from that
     * view.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Validates the form in a fixed order, then asks for confirmation. The network request is sent
     * only from the dialog's OK button.
     */
    public void Send() {
        hideKeyboard();

        final String pin = pinField.getText().toString();

        // The checks run in order: required fields, then a favourite name if the box is ticked,
        // then the PIN. Only the first failure is shown, and nothing is sent.
        if (!validateInputFields()) {
            AlertedHelper.Alert("Please ensure that all required fields are correctly filled.\nAll Fields are required.", WalletBankTransfer.this);
            return;
        } else if(chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())){
	        AlertedHelper.Alert("Please enter a name to save this favorite as.", WalletBankTransfer.this);
	        return;
	    }else if (pin.length() != 4 || pin == null || pin.equals("")) {
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", WalletBankTransfer.this);
            return;
        }

        dbHelper = DBHand.getInstance(WalletBankTransfer.this);
        final String phoneNumber = com.quavano.ui.util.Util.internationalizeNumber(phoneNumberField.getText().toString());
		final String myPhone = Util.retriveStringData(this, "walletPhoneNumber");
		final String newamount = amountField.getText().toString();
        // Commas are removed for the payload: "1,250.00" becomes "1250.00". The confirmation
        // dialog still shows the text as typed.
        final String amount = newamount.replace(",", "");
        final String accountNumber = accountNumberField.getText().toString();
		// The sender alias comes from the shared EtzModel value, not from the form.
		final String alias = EtzModel.WalletAlias;
		// The account to use is the stored wallet number, the same value as myPhone, so both
		// payload fields carry it.
		final String myAccount = myPhone;
        final String description = descriptionField.getText().toString().trim();

        // These values are captured as finals before the dialog opens, so later edits to the form
        // do not change what OK sends.
        AlertDialog.Builder checkDlg = new AlertDialog.Builder(WalletBankTransfer.this)
                .setTitle(getResources().getString(R.string.confirmation_entries))
                .setMessage(composeConfirmationMessage(bankName, phoneNumber, newamount, myAccount, accountNumber))
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Required values go in the constructor. The description and beneficiary
                        // number are added only when present.
                        WalletBankTransferPayload payload = new WalletBankTransferPayload(alias, myAccount, myPhone, amount, accountNumber, bankCode,pin);


                        if(!TextUtils.isEmpty(description)) {
                            payload.setDesc(description);
                        }

                        // The beneficiary number is attached only if it matches Android's phone
                        // pattern; a non-matching value is silently left out.
                        if (android.util.Patterns.PHONE.matcher(phoneNumber).matches()) {
                            if (!TextUtils.isEmpty(phoneNumber)) {
                                payload.setBen_num(phoneNumber);
                            }
                        }

		                // The payload is serialised into its encrypted URL form here, and the
		                // wallet number goes alongside it as a separate argument.
		                String finalPayload = payload.toUrlRsaPayload();

                        // A non-cancellable progress dialog blocks the screen until one of the
                        // callback branches dismisses it.
                        mProgressDialog = new ProgressDialog(WalletBankTransfer.this);

                        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));

                        mProgressDialog.setCancelable(false);

                        mProgressDialog.show();

		                // Asynchronous call. Every branch of both callbacks dismisses the progress
		                // dialog before doing anything else.
		                api.jsonReceiver(myPhone, finalPayload).enqueue(new Callback<JsonResponse>() {
			                @Override
			                public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
				                // A null errorBody means the HTTP call succeeded. Success or
				                // failure of the transfer is then decided by the status in the
				                // body.
				                if(response.errorBody() == null){
					                JsonResponse res = response.body();
					                int status = res.getStatus();

					                // Any status of 0 or of 1000 and above is treated as success.
					                // For example, 1000 takes this path, while 5 shows the server
					                // message.
					                if(status == 0 || status >= 1000){
						                if (mProgressDialog != null && mProgressDialog.isShowing()) {
							                mProgressDialog.dismiss();
						                }

						                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

						                String date = df.format(Calendar.getInstance().getTime());

						                // The transaction is stored with a local timestamp such as
						                // "05-03-2024 2:15 PM" and the server's message.
						                dbHelper.addTransaction(new Transactions("Bank Account Transfer", date, res.getStatusMessage()));

						                // The favourite is saved only after a successful status,
						                // using the name checked as non-empty in Send.
						                if(chkFaves.isChecked()){
			                                WalletFaves.create(
					                                getApplicationContext(),
					                                new WalletFaves.Create.BANK(
							                                myPhone,
							                                bankCode,
							                                accountNumber,
							                                txtCheck.getText().toString(),
					                                        phoneNumber
					                                )
			                                );
		                                }

						                // Leaves this screen only after the user acknowledges the
						                // success dialog.
						                showSuccess(res);
					                }else{
						                if (mProgressDialog != null && mProgressDialog.isShowing()) {
							                mProgressDialog.dismiss();
						                }
						                new AlertDialog.Builder(
								                WalletBankTransfer.this
						                )
								                .setMessage(
										                res.getStatusMessage()
								                )
								                .setPositiveButton(
										                "OK",
										                null
								                )
								                .show();
					                }
				                }else{
					                // A non-success HTTP response closes the progress dialog and
					                // shows the HTTP status to the user.
					                if (mProgressDialog != null && mProgressDialog.isShowing()) {
						                mProgressDialog.dismiss();
					                }
					                new AlertDialog.Builder(WalletBankTransfer.this)
							                .setTitle("Network or Server error")
							                .setMessage("Error " + response.code() + " " + response.message())
							                .setPositiveButton("OK", null)
							                .show();
				                }
			                }

			                // Timeouts and connection errors land here and show the throwable's
			                // message.
			                @Override
			                public void onFailure(Call<JsonResponse> call, Throwable t) {
				                if (mProgressDialog != null && mProgressDialog.isShowing()) {
					                mProgressDialog.dismiss();
				                }
				                new AlertDialog.Builder(WalletBankTransfer.this)
						                .setTitle("Network or Server error")
						                .setMessage(t.getLocalizedMessage())
						                .setPositiveButton("OK", null)
						                .show();
			                }
		                });
                    }
                });

        checkDlg.show();
    }

	/**
	 * On OK, opens the wallet home screen and finishes this activity so the completed transfer
	 * form is not reachable with Back.
	 */
	private void showSuccess(JsonResponse res) {
		new AlertDialog.Builder(WalletBankTransfer.this)
				.setMessage(res.getStatusMessage())
				.setTitle("Transaction successful")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intentBack = new Intent(WalletBankTransfer.this, WalletMainActivity.class);
						WalletBankTransfer.this.startActivity(intentBack);
						WalletBankTransfer.this.finish();
					}
				})
				.show();
	}
}
