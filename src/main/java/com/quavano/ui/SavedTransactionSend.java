/*
 * Lets the user send a payment to a saved favourite, passed in as the "fave" intent extra, after
 * picking one of their own accounts and entering a PIN and an amount. onCreate builds the views
 * and an account spinner whose adapter wraps myAccounts; onResume refills that list from stored
 * strings and sends the user to Login when the app's timer has finished. init reads the
 * favourite's merchant type and installs one of four submit handlers: bank transfer, airtime, bill
 * payment or data. Each handler checks the input, shows a confirmation dialog, and on OK builds a
 * payload and posts it through api.jsonReceiver; on success it stores a Transactions row through
 * DBHand and shows a result dialog. The bank handler reads the status codes itself, and status 37
 * leads through showSuccessUssd and call() into a CALL_PHONE permission flow that dials a USSD
 * code.
 */
package com.quavano.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.quavano.ui.retrofit.fave.SavedFave;
import com.quavano.ui.retrofit.payloads.AirtimeTopupPayload;
import com.quavano.ui.retrofit.payloads.BankTransferPayload;
import com.quavano.ui.retrofit.payloads.BillPaymentsPayload;
import com.quavano.ui.retrofit.payloads.DataPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Android runs onCreate before onResume, so the spinner adapter and the submit listener exist
 * before the account list is refilled.
 */
public class SavedTransactionSend extends AppCompatActivity {
    Button submitButton;
    EditText pinField;
    EditText amountField;
    /**
     * pin, amount and newamount are overwritten by whichever submit handler runs and then read by
     * its OK listener. newamount keeps the amount as typed, with commas, for display; amount has
     * the commas removed and goes into the payload.
     */
    String pin;
    String amount;
    String newamount;
    String bank;
    String response;
    private TextView nick;
    private TextView account;
    String[] bankSelectedValues;
    AlertDialog dialog;
    Spinner bankSpinner;
    Spinner accountTypeSpinner;
    String[] accountTypeSelectedValues;
    Spinner accountSpinner;
    ArrayAdapter accountAdapter;
    ImageView imgSelectedBank;
    /**
     * Only the bank-transfer path uses this field; the other paths create a local dialog and pass
     * it to JsonResponseCallback.
     */
    ProgressDialog mProgressDialog;

    String phoneNumber;
    String alias;
    String accountNumber;

    @Inject
    Api api;
    /**
     * Set once in onCreate from the intent and read by init and by every handler. A missing extra
     * leaves it null, and init then throws on its first call.
     */
    SavedFave fave;
    /**
     * Backs accountAdapter directly. onResume clears it and adds the stored account strings in
     * place, so the adapter never has to be replaced.
     */
    List<String> myAccounts = new ArrayList<>();
    String accountType;
    String scrambledPin;
    ImageView imageNav;

    /**
     * Get the class that contains app globals
     */
    public Unity getApp() {
        // Casts the application object, so the manifest's application class must be Unity or this
        // throws ClassCastException.
        return ((Unity) getApplication());
    }

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();
        // Each touch or key event restarts the idle tracking and clears the finished flag, so
        // onResume only logs the user out after a real idle period.
        getApp().touch();
        getApp().setTimerFinished(false);
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The finished-timer branch removes the stored "apptoken" and starts Login on a cleared
        // task. It does not return, so the account reload below still runs on this instance.
        if (getApp().isTimerFinished()) {
            // reinit time
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(SavedTransactionSend.this, "apptoken");
            Intent loginIntent = new Intent(SavedTransactionSend.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        myAccounts.clear();
        // parseInt throws NumberFormatException if the stored "accSize" value is missing or not a
        // number. With "2" stored, the loop reads "acc0" and "acc1" into myAccounts.
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int i = 0; i < size; i++) {
            myAccounts.add(Util.retriveStringData(this, "acc"+i));


        }

        // The adapter wraps myAccounts directly, so changing the list in place and notifying is
        // enough. onCreate must create accountAdapter before this runs, and it always does because
        // onCreate runs before onResume.
        accountAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_transaction_send);
        // Fills the @Inject api field. This has to happen before any submit handler can call
        // api.jsonReceiver.
        DaggerUtil.getApiComponent("https://www.etranzact.net/MobileGate/").inject(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // A null title keeps the toolbar from showing the activity label as text.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        accountSpinner  = (Spinner) findViewById(R.id.account_to_use);
        // At this point myAccounts is still empty; onResume fills it and notifies the adapter.
        accountAdapter = new ArrayAdapter<>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        imgSelectedBank = (ImageView) findViewById(R.id.imgUserAccount);

        imageNav = (ImageView) findViewById(R.id.imgNavIcon);

        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentNav = new Intent(SavedTransactionSend.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        nick = (TextView) findViewById(R.id.nickname);
        account = (TextView) findViewById(R.id.account);
        pinField = (EditText) findViewById(R.id.user_transaction_pin);
        amountField = (EditText)findViewById(R.id.bank_transfer_amount);
        // The handlers later strip commas from this field's text, so grouped input such as 1,500
        // reaches the payload as 1500.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));
        submitButton = (Button) findViewById(R.id.submit_bank_transfer);
        // Create activity depending on Fave
        fave = getIntent().getParcelableExtra("fave");
        init();
    }

    private void init() {
        // The nickname view is shown only for a non-empty nickname; otherwise it keeps the
        // visibility set in the layout.
        if (!fave.getNickname().isEmpty()) {
            nick.setVisibility(View.VISIBLE);
            nick.setText(fave.getNickname());
        }
        // The service id is the value each handler uses as its target: the beneficiary account for
        // banks, the receiving number for airtime and data, and the customer id for billers.
        account.setText(fave.getServiceid());
        // Picasso loads the favourite's image in the background and puts it into the bank icon
        // view when it arrives.
        Picasso.with(this)
                .load(fave.getUrl())
                .into(imgSelectedBank);

        // The merchant type picks the submit handler. An unknown type installs no listener, so the
        // submit button does nothing.
        switch (fave.getMerchanttype()) {
            case "bank":
            case "bankCode":
                setupForPayBank();
                break;
            case "telcos":
            case "telco":
                setupForPayTelcos();
                break;
            case "merchant":
            case "biller":
                setupForPayMerchants();
                break;
            case "data":
                setupForPayData();
                break;
        }
    }

    /**
     * Does nothing when no view has focus. The data handler calls this on each click, but the
     * other setup methods call it only once, while init runs.
     */
    public void hideKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Builds one "label - value" line per field, joined by newlines. The Amount line has two
     * spaces after the dash, for example "Amount -  1,500".
     */
    public String composeDataConfirmationMessage(String my_acc, String phone_no, String amount, String data) {
        StringBuilder str = new StringBuilder();
        str.append("Account to use").append(" - ").append(my_acc);
        str.append("\n").append("Receiver's Mobile No").append(" - ").append(phone_no);
        str.append("\n").append("Amount").append(" -  ").append(amount);
        str.append("\n").append("Network").append(" - ").append(data);
        return str.toString();
    }

    /**
     * The confirmation shows the spinner entry as the source account, the amount as typed, and the
     * favourite's service id as the beneficiary.
     */
    public String composeBankConfirmationMessage(String acc_no_use, String amount, String ben_acc) {
        StringBuilder str = new StringBuilder();
        str.append("Account to use").append(" - ").append(acc_no_use);
        str.append("\n").append("Amount").append(" -  ").append(amount);
        str.append("\n").append("Beneficiary Account").append(" - ").append(ben_acc);
        return str.toString();
    }

    /**
     * Network comes first here, while the data message puts the account first and the network
     * last.
     */
    public String composeAirtimeConfirmationMessage(String merchant_alias, String phone_no, String amount, String acc_no_use) {
        StringBuilder str = new StringBuilder();
        str.append("Network").append(" - ").append(merchant_alias);
        str.append("\n").append("Receiver's Mobile No").append(" - ").append(phone_no);
        str.append("\n").append("Amount").append(" -  ").append(amount);
        str.append("\n").append("Account To Use").append(" - ").append(acc_no_use);
        return str.toString();
    }

    /**
     * biller_name is the favourite's merchant alias, and acc_no_use is the full spinner entry
     * including its prefix.
     */
    public String composeBillerConfirmationMessage(String biller_name, String amount, String acc_no_use) {
        StringBuilder str = new StringBuilder();
        str.append("Biller").append(" - ").append(biller_name);
        str.append("\n").append("Amount").append(" -  ").append(amount);
        str.append("\n").append("Account To Use").append(" - ").append(acc_no_use);
        return str.toString();
    }

    /**
     * The sender's phone number, destination number and network are read once, here, and captured
     * by the listener. Only the PIN, amount and account are read again on each click.
     */
    private void setupForPayData() {
        Util.retriveStringData(this, "acc0").substring(6);
        final String phone_no = Util.retriveStringData(this, "phonenumber");
        final String dest_no = fave.getServiceid();
        final String network = fave.getMerchantalias();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                // The selection is null when myAccounts is empty, for example when "accSize" was
                // stored as 0.
                if (accountSpinner.getSelectedItem() == null) {
                    AlertHelper.Alert("Please select an account to use", SavedTransactionSend.this);
                    return;
                }
                final String alias = accountSpinner.getSelectedItem().toString();

                // Spinner entries carry a six-character prefix before the account number. An entry
                // shorter than six characters throws here.
                final String acc_no = alias.substring(6);
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                // For example, typed text "2,000" leaves newamount "2,000" for the dialog and
                // gives amount "2000" for the payload.
                amount = newamount.replace(",","");

                final Context ctx = SavedTransactionSend.this;
                // Both fields must be non-empty. After that only the PIN's length is tested: it
                // must be exactly four characters.
                if (!TextUtils.isEmpty(pin)&&!TextUtils.isEmpty(amount)) {
                    if (pin.length()==4&&pin != null&& (!pin.equals(""))){

                        // Nothing is sent until the user presses OK here; Cancel just closes the
                        // dialog.
                        new AlertDialog.Builder(SavedTransactionSend.this)
                                .setTitle(getResources().getString(R.string.confirmation_entries))
                                .setMessage(composeDataConfirmationMessage(alias, dest_no,newamount, network))
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The payload holds the spinner entry and its stripped
                                        // account number, the sender's phone, PIN, amount,
                                        // destination number and network, plus a trailing empty
                                        // string. toUrlRsaPayload turns it into the string that is
                                        // posted.
                                        DataPayload payload = new DataPayload(alias, acc_no, phone_no, pin, amount, dest_no, network, "");
                                        String finalPayload = payload.toUrlRsaPayload();
                                        // The dialog is set up but not shown here; it is handed to
                                        // JsonResponseCallback together with ctx.
                                        final ProgressDialog pd = new ProgressDialog(ctx);
                                        pd.setMessage(getString(R.string.progress_dialog_loading));
                                        pd.setCancelable(false);

                                        // The call is queued asynchronously, and the click handler
                                        // returns at once. The sender's phone number goes in as
                                        // the first argument next to the payload.
                                        api.jsonReceiver(phone_no, finalPayload).enqueue(new JsonResponseCallback(ctx, pd) {
                                            @Override
                                            protected void onTransactionSuccess(JsonResponse res) {
                                                DBHand hnd = new DBHand(ctx);
                                                // The pattern gives day-month-year and a 12-hour
                                                // time with an AM/PM marker. The formatter is
                                                // created per call because SimpleDateFormat is not
                                                // thread-safe.
                                                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                String date = df.format(Calendar.getInstance().getTime());
                                                // The row stores a label, the formatted time and the
                                                // server's status message. After that, showSuccess
                                                // lets the user close the screen.
                                                hnd.addTransaction(new Transactions("Airtime Topup",date,res.getStatusMessage()));
                                                showSuccess(res);
                                            }
                                        });


                                    }
                                }).show();
                    } else {
                        AlertHelper.Alert( "Please specify a valid pin.\nPin must be 4 digits",SavedTransactionSend.this);
                    }
                } else {
                    AlertHelper.Alert( getString(R.string.ensure_fields),SavedTransactionSend.this);
                }
            }
        });
    }
    private void setupForPayBank() {

        // This runs once when the handler is installed during init, not on each submit.
        hideKeyboard();
        final String phone_no = Util.retriveStringData(this, "phonenumber");
        final String ben_acc = fave.getServiceid();
        fave.getReceiverphone();
        final String bk_code = fave.getMerchantalias();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (accountSpinner.getSelectedItem() == null) {
                    AlertHelper.Alert("Please select an account to use", SavedTransactionSend.this);
                    return;
                }
                final String alias = accountSpinner.getSelectedItem().toString();

                // Same six-character prefix rule as the data handler: an entry shorter than six
                // characters throws StringIndexOutOfBoundsException.
                final String acc_no = alias.substring(6);



                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",","");

                final Context ctx = SavedTransactionSend.this;
                if (!TextUtils.isEmpty(pin)&&!TextUtils.isEmpty(amount)) {
                    // Same checks as the other handlers: both fields non-empty, then a PIN of
                    // exactly four characters.
                    if (pin.length()==4&&pin != null&& (!pin.equals(""))) {

                        new AlertDialog.Builder(SavedTransactionSend.this)
                                .setTitle(getResources().getString(R.string.confirmation_entries))
                                .setMessage(composeBankConfirmationMessage(alias, newamount, ben_acc))
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The argument order differs from the other payloads: the
                                        // PIN comes last and the bank code from the favourite's
                                        // merchant alias sits before it.
                                        BankTransferPayload payload = new BankTransferPayload(alias, acc_no, phone_no, amount, ben_acc, bk_code, pin);
                                        String finalPayload = payload.toUrlRsaPayload();
                                        // Stored in a field so that every branch of the callback
                                        // below can dismiss it. It cannot be cancelled, so the
                                        // user waits for the response or the failure.
                                        mProgressDialog = new ProgressDialog(ctx);
                                        mProgressDialog.setMessage(getString(R.string.progress_dialog_loading));
                                        mProgressDialog.setCancelable(false);
                                        mProgressDialog.show();

                                        // A plain Retrofit callback is used here instead of
                                        // JsonResponseCallback, so this code handles the status
                                        // codes, the 37 authorization case and the dialogs itself.
                                        api.jsonReceiver(phone_no, finalPayload).enqueue(new retrofit2.Callback<JsonResponse>() {

                                            @Override
                                            public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
                                                // An error body means a non-2xx HTTP response; its
                                                // reason phrase is shown.
                                                if (response.errorBody() == null) {
                                                    JsonResponse res = response.body();
                                                    int status  = res.getStatus();
                                                    // Status 0 or any value of 1000 or more counts as
                                                    // success. For example, 0 or 1004 take this branch,
                                                    // 37 takes the USSD branch, and 5 shows the status
                                                    // message in a plain dialog.
                                                    if (status == 0 || status >= 1000) {

                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        DBHand dbHelper = new DBHand(ctx);
                                                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                        String date = df.format(Calendar.getInstance().getTime());
                                                        // The history row is written before the success
                                                        // dialog appears, so it is kept even if the user
                                                        // never presses OK.
                                                        dbHelper.addTransaction(new Transactions("Bank Account Transfer", date, res.getStatusMessage()));

                                                        showBankSuccess(res);

                                                    } else if (status == 37) {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }
                                                        // Record the transaction and ask for USSD authorization
                                                        DBHand dbHelper = new DBHand(ctx);
                                                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                        String date = df.format(Calendar.getInstance().getTime());
                                                        dbHelper.addTransaction(new Transactions("Bank Account Transfer", date, res.getStatusMessage()));
                                                        showSuccessUssd(res);
                                                    } else {
                                                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                            mProgressDialog.dismiss();
                                                        }

                                                        // Any other status only shows the server's message.
                                                        // Nothing is recorded and the screen stays open, so
                                                        // the user can correct the input and submit again.
                                                        new AlertDialog.Builder(SavedTransactionSend.this)
                                                                .setMessage(res.getStatusMessage())
                                                                .setPositiveButton("OK", null)
                                                                .show();
                                                    }

                                                } else {
                                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                        mProgressDialog.dismiss();
                                                    }
                                                    // response.message() is the HTTP reason phrase, not
                                                    // a message from the response body.
                                                    new AlertDialog.Builder(SavedTransactionSend.this)
                                                            .setTitle("Network or Server error")
                                                            .setMessage(response.message())
                                                            .setPositiveButton("OK", null)
                                                            .show();
                                                }
                                            }


                                            @Override
                                            public void onFailure(Call<JsonResponse> call, Throwable t) {
                                                // Retrofit calls onFailure when no HTTP response
                                                // arrives, such as on a connection error, and also
                                                // when the response cannot be converted into a
                                                // JsonResponse.
                                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                                    mProgressDialog.dismiss();
                                                }

                                                new AlertDialog.Builder(SavedTransactionSend.this)
                                                        .setTitle("Network or Server error")
                                                        .setMessage(t.getLocalizedMessage())
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }

                                            // Unlike the shared showSuccess, pressing OK here
                                            // opens UnityMain before finishing this activity.
                                            private void showBankSuccess(JsonResponse res) {
                                                new AlertDialog.Builder(SavedTransactionSend.this)
                                                        .setMessage(res.getStatusMessage())
                                                        .setTitle("Transaction successful")
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent intentBack = new Intent(SavedTransactionSend.this, UnityMain.class);
                                                                startActivity(intentBack);
                                                                finish();
                                                            }
                                                        }).show();
                                            }
                                        });


                                    }
                                }).show();

                    } else {
                        AlertHelper.Alert( "Please specify a valid pin.\nPin must be 4 digits",SavedTransactionSend.this);
                    }
                } else {
                    AlertHelper.Alert( getString(R.string.ensure_fields),SavedTransactionSend.this);
                }
            }
        });
    }
    /**
     * Same setup as the data handler, but sent as an airtime top-up with a minimum amount.
     */
    private void setupForPayTelcos() {
        hideKeyboard();
        Util.retriveStringData(this, "acc0").substring(6);
        final String phone_no = Util.retriveStringData(this, "phonenumber");
        final String dest_no = fave.getServiceid();
        final String network = fave.getMerchantalias();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (accountSpinner.getSelectedItem() == null) {
                    AlertHelper.Alert("Please select an account to use", SavedTransactionSend.this);
                    return;
                }
                final String alias = accountSpinner.getSelectedItem().toString();

                final String acc_no = alias.substring(6);
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",","");

                final Context ctx = SavedTransactionSend.this;
                if (!TextUtils.isEmpty(pin)&&!TextUtils.isEmpty(amount)) {
                    if (pin.length()==4&&pin != null&& (!pin.equals(""))) {
                        // value stays 0 when parsing fails, so unreadable amounts are caught by
                        // the minimum check. "1,500" becomes "1500" and passes; "30" is rejected;
                        // "12.50" and "3000000000" fail to parse as int and are rejected as 0.
                        int value = 0;
                        try {
                            value = Integer.parseInt(amount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (value <50) {
                            // The check runs before the confirmation dialog, so no request is
                            // built for an amount below 50.
                            AlertHelper.Alert( "Please enter a value equal to or greater than 50 Naira",SavedTransactionSend.this);
                        } else {
                            new AlertDialog.Builder(SavedTransactionSend.this)
                                    .setTitle(getResources().getString(R.string.confirmation_entries))
                                    .setMessage(composeAirtimeConfirmationMessage(network, dest_no,newamount, alias))
                                    .setNegativeButton("Cancel", null)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Airtime payload: account alias and number, sender
                                            // phone, PIN, comma-free amount, destination number
                                            // and network.
                                            AirtimeTopupPayload payload = new AirtimeTopupPayload(alias, acc_no, phone_no, pin, amount, dest_no, network);
                                            String finalPayload = payload.toUrlRsaPayload();
                                            final ProgressDialog pd = new ProgressDialog(ctx);
                                            pd.setMessage(getString(R.string.progress_dialog_loading));
                                            pd.setCancelable(false);

                                            // As in the data path, JsonResponseCallback gets ctx
                                            // and the unshown dialog, and this override runs on
                                            // the success path.
                                            api.jsonReceiver(phone_no, finalPayload).enqueue(new JsonResponseCallback(ctx, pd) {
                                                @Override
                                                protected void onTransactionSuccess(JsonResponse res) {
                                                    DBHand hnd = new DBHand(ctx);
                                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                    String date = df.format(Calendar.getInstance().getTime());
                                                    hnd.addTransaction(new Transactions("Airtime Topup",date,res.getStatusMessage()));
                                                    showSuccess(res);
                                                }
                                            });


                                        }
                                    }).show();
                        }
                    } else {
                        AlertHelper.Alert( "Please specify a valid pin.\nPin must be 4 digits",SavedTransactionSend.this);
                    }
                } else {
                    AlertHelper.Alert( getString(R.string.ensure_fields),SavedTransactionSend.this);
                }
            }
        });
    }

    private void setupForPayMerchants() {
        hideKeyboard();
        final String phone_no = Util.retriveStringData(this, "phonenumber");
        // For billers the favourite's service id is the customer id sent in the payload, and the
        // merchant alias names the biller.
        final String cust_id = fave.getServiceid();
        fave.getReceiverphone();
        final String merch_alias = fave.getMerchantalias();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountSpinner.getSelectedItem() == null) {
                    AlertHelper.Alert("Please select an account to use", SavedTransactionSend.this);
                    return;
                }
                final String alias = accountSpinner.getSelectedItem().toString();

                final String acc_no = alias.substring(6);
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",","");

                final Context ctx = SavedTransactionSend.this;
                if (!TextUtils.isEmpty(pin)&&!TextUtils.isEmpty(amount)) {
                    if (pin.length()==4&&pin != null&& (!pin.equals(""))){
                        new AlertDialog.Builder(SavedTransactionSend.this)
                                .setTitle(getResources().getString(R.string.confirmation_entries))
                                .setMessage(composeBillerConfirmationMessage(merch_alias, newamount, alias))
                                .setNegativeButton("Cancel", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The order here is alias, account number, phone, amount,
                                        // customer id, merchant alias and then PIN.
                                        BillPaymentsPayload payload = new BillPaymentsPayload(alias, acc_no, phone_no, amount, cust_id, merch_alias, pin);
                                        String finalPayload = payload.toUrlRsaPayload();
                                        final ProgressDialog pd = new ProgressDialog(ctx);
                                        pd.setMessage(getString(R.string.progress_dialog_loading));
                                        pd.setCancelable(false);

                                        api.jsonReceiver(phone_no, finalPayload).enqueue(new JsonResponseCallback(ctx, pd){
                                            @Override
                                            protected void onTransactionSuccess(JsonResponse res) {
                                                DBHand dbHelper = new DBHand(ctx);
                                                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                                String date = df.format(Calendar.getInstance().getTime());
                                                // The label is "Payment" followed directly by the
                                                // nickname, a colon and the service id. For example,
                                                // nickname "Home" and id "123" give
                                                // "PaymentHome:123".
                                                dbHelper.addTransaction(new Transactions("Payment"+fave.getNickname()+":"+fave.getServiceid(),date,res.getStatusMessage()));
                                                showSuccess(res);

                                            }
                                        });
                                    }
                                }).show();
                    } else {
                        AlertHelper.Alert( "Please specify a valid pin.\nPin must be 4 digits",SavedTransactionSend.this);
                    }
                } else {
                    AlertHelper.Alert( getString(R.string.ensure_fields),SavedTransactionSend.this);
                }
            }
        });

    }

    /**
     * Called only from the bank path for status 37. The code is parsed before the dialog opens, so
     * a message in an unexpected form throws here.
     */
    private void showSuccessUssd(JsonResponse res) {
        // Takes the text before the first "#" and returns its fourth space-separated word. For
        // "Please dial code *123*45 # now" this gives "*123*45"; call() adds the "#" again. Text
        // with fewer than four words before the "#" throws ArrayIndexOutOfBoundsException.
        final String finalMessageForUssd = res.getStatusMessage().split("#")[0].split(" ")[3];
        new AlertDialog.Builder(this)
                .setMessage(res.getStatusMessage())
                .setTitle("Authorization Required")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        call(finalMessageForUssd);
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    //Handling Dialing for USSD
    private static final int PERM_REQ_CODE_RPS = 0;
    /**
     * Keeps the last code given to call(), so it is still there after the asynchronous permission
     * round trip.
     */
    String ussdCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The code kept by call() is dialled once the permission is granted.
        if (requestCode == PERM_REQ_CODE_RPS && grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // call() checks the permission again, finds it granted this time, and dials the kept
            // code.
            call(ussdCode);
        }
    }

    private void doPermissionGrantedStuffs() {
        // When a rationale is due, the explanation dialog is shown first and its button makes
        // the permission request. Otherwise the request is made directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage("This app needs your permission to dial USSD code on your device.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // The rationale dialog cannot be cancelled, so its only way out is this
                        // request.
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(SavedTransactionSend.this, new String[]{Manifest.permission.CALL_PHONE}, PERM_REQ_CODE_RPS);
                        }
                    }).show();
        } else {
            // If the user denies the request, onRequestPermissionsResult does nothing, and the
            // code is not dialled.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERM_REQ_CODE_RPS);
        }
    }

    private void call(String finalMessageForUssd) {
        // The code is stored before the permission check so that the grant callback can dial it
        // later.
        ussdCode = finalMessageForUssd;
        // Without CALL_PHONE permission handling starts instead, and the code is dialled on grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            doPermissionGrantedStuffs();
            return;

        }
        try {
            Intent localIntent = new Intent(Intent.ACTION_CALL);
            String ussddialer = finalMessageForUssd;//*170*44*58*90#
            String s = ussddialer + Uri.encode("#");
            // The "#" is encoded as %23 because a raw "#" would start a URI fragment and be cut
            // off the number. For example, "*123*45" becomes "tel:*123*45%23".
            localIntent.setData(Uri.parse("tel:" + ussddialer+Uri.encode("#")));
            // ACTION_CALL places the call directly instead of opening the dialer, which is why
            // CALL_PHONE permission is needed.
            startActivityForResult(localIntent, 1);
            // Leaves this screen after the call starts, so the user does not come back to the
            // payment form.
            onBackPressed();
        } catch (Exception localException) {
            // Any failure to start the call is only printed to the log; the user sees no message.
            localException.printStackTrace();
        }
    }

    /**
     * Used by the data, airtime and biller paths. OK only finishes this activity, unlike the bank
     * path, which opens UnityMain first.
     */
    private void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(this)
                .setMessage(res.getStatusMessage())
                .setTitle("Transaction successful")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
