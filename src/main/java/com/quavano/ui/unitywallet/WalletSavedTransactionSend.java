/*
 * Lets the user pay a saved favourite from their wallet. The favourite arrives as a Parcelable
 * intent extra, onCreate builds the screen, and init picks one of five setup methods by the
 * favourite's merchant type. Each setup method reads the favourite's fields once and installs a
 * click listener on the single submit button. The listener checks that PIN and amount are filled
 * in and shows a confirmation dialog; only on OK does it build a type-specific payload and send it
 * asynchronously through the injected Api. A successful reply is saved to the local transaction
 * table and shown in a dialog whose OK closes the activity, while onUserInteraction and onResume
 * share an application-level timer flag that, once set, sends the user back to Login.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.WalletBankTransferPayload;
import com.quavano.ui.retrofit.payloads.WalletBillPaymentsPayload;
import com.quavano.ui.retrofit.payloads.WalletBuyAirtimeActivityPayload;
import com.quavano.ui.retrofit.payloads.WalletDataPayload;
import com.quavano.ui.retrofit.payloads.WalletTransferPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletSavedFave;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

/**
 * One activity serves every favourite type: which flow runs depends only on the merchant type of
 * the favourite passed in, and the same views are reused by each flow.
 */
public class WalletSavedTransactionSend extends AppCompatActivity {
    Button submitButton;
    ProgressDialog mProgressDialog;
    EditText pinField, amountField;
    ImageView imgSelectedBank;
    Spinner accountSpinner, bankSpinner, accountTypeSpinner;
    /**
     * pin, amount and newamount are shared instance fields that each submit handler overwrites on
     * every tap; the OK handlers read pin and amount from these fields at the moment OK is tapped,
     * not from local copies taken earlier.
     */
    String phoneNumber, accountNumber, alias, bank, accountType, amount, pin, scrambledPin, newamount;
    /**
     * Stays null until the Dagger injection in onCreate runs; every payment path calls
     * api.jsonReceiver, so nothing may use it before then.
     */
    @Inject
    Api api;
    AlertDialog dialog;
    /**
     * The saved favourite taken from the "fave" extra; init, every setup method and two of the
     * success records read it.
     */
    WalletSavedFave fave;
    private TextView nick,account;
    /**
     * Backing list of accountAdapter. ArrayAdapter keeps this same list, so onResume mutates it in
     * place and then calls notifyDataSetChanged for the spinner to show the change.
     */
    List<String>   myAccounts = new ArrayList<>();
    ArrayAdapter  accountAdapter;

    String[] bankSelectedValues, accountTypeSelectedValues;
    /**
     * Casts the Application object to Unity; the cast throws ClassCastException if the app runs
     * under a different Application class.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Runs on every touch, key or trackball event this activity receives. Clearing the
     * timer-finished flag here is what keeps onResume from redirecting to Login while the user
     * keeps interacting.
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
        // When the flag was set while the screen was away, the stored "apptoken" value is removed
        // and Login is opened. NEW_TASK with CLEAR_TASK clears the existing task, so Back cannot
        // return to this payment screen.
        if(getApp().isTimerFinished()) {
            // The flag is reset before leaving, so a later resume here does not repeat the
            // redirect.
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
        // The "account to use" spinner only ever holds the wallet's own number, in international
        // form. It is rebuilt on every resume so that a number changed elsewhere shows up.
        // accountAdapter already exists here because onCreate always runs before the first onResume.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_saved_transaction_send);
        // Fills the @Inject api field; it must run before init, because the handlers that init
        // installs call api.
        DaggerUtil.getApiComponent("https://www.etranzact.net/MobileGate/").inject(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);//attaching the layout to the toolbar object
        setSupportActionBar(toolbar);//setting  the  toolbar


        // A null title leaves the toolbar without title text; the navigation icon set next acts as
        // the Back button.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountSpinner = (Spinner) findViewById(R.id.account_to_use);
        // The adapter starts out empty because myAccounts is filled only in onResume, which runs
        // after this.
        accountAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_center_item,myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        imgSelectedBank = (ImageView) findViewById(R.id.imgUserAccount);
        nick=(TextView) findViewById(R.id.nickname);
        account=(TextView) findViewById(R.id.account);

        pinField = (EditText) findViewById(R.id.user_transaction_pin);

        amountField = (EditText) findViewById(R.id.bank_transfer_amount);
        // Submit handlers keep the text as typed in newamount for the confirmation dialog and
        // strip commas into amount for the payload, e.g. "1,500" is shown and "1500" is sent.
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));

        submitButton = (Button) findViewById(R.id.submit_bank_transfer);
        // The caller must supply a WalletSavedFave under the "fave" key; init dereferences it at
        // once, so a launch without it fails there.
        fave= getIntent().getParcelableExtra("fave");
        // Runs last because the setup methods bind listeners to submitButton and read pinField and
        // amountField, which must already be found.
        init();
    }

    /**
     * Fills the header from the favourite and then chooses the payment flow from getMerchanttype.
     * Paired spellings (bankCode/bank, telcos/telco, merchant/biller) lead to the same flow. Any
     * other type installs no click listener, so the submit button then does nothing.
     */
    private void init() {
        // The nickname view is made visible and filled only when a nickname exists; otherwise it
        // keeps the visibility given in the layout.
        if(!fave.getNickname().isEmpty()){
            nick.setVisibility(View.VISIBLE);
            nick.setText(fave.getNickname());
        }
        account.setText(fave.getServiceid());
        // Picasso loads the favourite's image URL asynchronously into imgSelectedBank, so the
        // image can appear after the screen is shown.
        Picasso.with(this).load(fave.getUrl()).into(imgSelectedBank);
        switch (fave.getMerchanttype()) {
            case "bankCode":
            case "bank":
                //do for banks
                setupForPayBank();
                break;
            case "telcos":
            case "telco":
                setupForPayTelcos();
                //do for airtime
                break;
            case "merchant":
            case "biller":
                setupForPayMerchants();
                break;
            case "data":
                setupForPayData();
                break;
            case "wallet":
                setUpForWallet();
                break;
            default:
                break;
        }


    }

    /**
     * Each compose method returns plain "Label - value" lines joined with newlines for a
     * confirmation dialog. Callers pass the wallet phone number as the account and the amount as
     * typed with commas, e.g. alias A, number B, amount 1,500 and network N give four lines,
     * starting with "Account to use - A".
     */
    public String composeDataConfirmationMessage(String alias, String dest_no, String amount, String network) {
        return "Account to use - " + alias + "\nReceiver's Mobile No - " + dest_no + "\nAmount -  " + amount + "\nNetwork - " + network;
    }

    /**
     * Used by both the bank and the wallet flows; in the wallet flow, ben_acc receives the
     * favourite's receiver phone.
     */
    public String composeBankConfirmationMessage(String alias, String amount, String ben_acc) {
        return "Account to use - " + alias + "\nAmount -  " + amount + "\nBeneficiary Account - " + ben_acc;
    }

    /**
     * Puts the network first and the paying account last, the reverse of the data message.
     */
    public String composeAirtimeConfirmationMessage(String network, String phoneNum, String amount, String myAccount) {
        return "Network - " + network + "\nReceiver's Mobile No - " + phoneNum + "\nAmount -  " + amount + "\nAccount To Use - " + myAccount;
    }

    public String composeBillerConfirmationMessage(String billerName, String amount, String myAccount) {
        return "Biller - " + billerName + "\nAmount -  " + amount + "\nAccount To Use - " + myAccount;
    }

    public String composeWalletConfirmationMessage(String alias, String amount, String myAccount) {
        return "Account to use - " + alias + "\nAmount -  " + amount + "\nBeneficiary Account - " + myAccount;
    }

    /**
     * Hides the soft keyboard for whichever view holds focus; when no view has focus it returns
     * without doing anything.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Data purchase for the saved number: the destination number and network come from the
     * favourite, and the payer is the wallet phone number stored on the device.
     */
    private void setupForPayData() {
        hideKeyboard();
        final String phone_no =Util.retriveStringData(this, "walletPhoneNumber");
        final String dest_no = fave.getServiceid();
        final String network = fave.getMerchantalias();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String alias = EtzModel.WalletAlias;
                final String acc_no = Util.retriveStringData(WalletSavedTransactionSend.this, "walletPhoneNumber");
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",", "");
                final Context ctx = WalletSavedTransactionSend.this;

                // Only emptiness is checked, so any non-empty amount goes on to the confirmation
                // dialog without a numeric check.
                if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(amount)) {
                    AlertedHelper.Alert(getString(R.string.ensure_fields), WalletSavedTransactionSend.this);
                } else {
                    new android.app.AlertDialog.Builder(WalletSavedTransactionSend.this).setTitle(getResources().getString(R.string.confirmation_entries)).setMessage(composeDataConfirmationMessage(phone_no, dest_no, newamount, network)).setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Receives the wallet alias, the wallet number twice (as account and
                            // as phone), the PIN and comma-free amount as they stand when OK is
                            // tapped, the destination, the network and an empty last argument.
                            WalletDataPayload payload = new WalletDataPayload(alias, acc_no, phone_no, pin, amount, dest_no, network, "");

                            // toUrlRsaPayload turns the payload into the single string that
                            // jsonReceiver sends together with the wallet phone number.
                            String finalPayload = payload.toUrlRsaPayload();

                            // Made non-cancelable so a tap outside it or the Back key cannot
                            // dismiss it; the dialog is handed to JsonResponseCallback together
                            // with the context.
                            final ProgressDialog pd = new ProgressDialog(ctx);
                            pd.setMessage(getString(R.string.progress_dialog_loading));
                            pd.setCancelable(false);
                            // enqueue sends the request asynchronously and returns at once, so
                            // this handler finishes before any reply arrives.
                            api.jsonReceiver(phone_no, finalPayload)
                                    .enqueue(new JsonResponseCallback(ctx, pd) {
                                        @Override
                                        protected void onTransactionSuccess(JsonResponse res) {
                                            // Only the success path is overridden here. It stores
                                            // a local record of a type label, a timestamp and the
                                            // server's status message, then shows that message.
                                            DBHand hnd = new DBHand(ctx);

                                            // The pattern gives day-month-year followed by a
                                            // 12-hour clock time and an AM/PM marker, formatted in
                                            // the default locale.
                                            java.text.DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

                                            String date = df.format(Calendar.getInstance().getTime());
                                            hnd.addTransaction(new Transactions("Airtime Topup", date, res.getStatusMessage()));
                                            showSuccess(res);
                                        }
                                    });
                        }
                    }).show();
                }
            }

        });
    }

    /**
     * Bank transfer to the saved account: serviceid is the beneficiary account and merchantalias
     * is passed as the bank code.
     */
    private void setupForPayBank() {
        hideKeyboard();

        final String phone_no = Util.retriveStringData(this, "walletPhoneNumber");
        final String ben_acc = fave.getServiceid();
        final String ben_phone = fave.getReceiverphone();
        final String bk_code = fave.getMerchantalias();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String alias = EtzModel.WalletAlias;
                final String acc_no = Util.retriveStringData(WalletSavedTransactionSend.this, "walletPhoneNumber");
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",", "");
                final Context ctx = WalletSavedTransactionSend.this;
                if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(amount)) {
                    AlertedHelper.Alert(getString(R.string.ensure_fields), WalletSavedTransactionSend.this);
                } else {
                    // The summary shows the wallet number as the account to use and serviceid as
                    // the beneficiary account.
                    new android.app.AlertDialog.Builder(WalletSavedTransactionSend.this).setTitle(getResources().getString(R.string.confirmation_entries)).setMessage(composeBankConfirmationMessage(phone_no, newamount, ben_acc)).setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The argument order differs from the data and airtime payloads: the
                            // amount comes before the beneficiary account and bank code, and the
                            // PIN goes last.
                            WalletBankTransferPayload payload = new WalletBankTransferPayload(alias, acc_no, phone_no,
                                    amount, ben_acc, bk_code, pin);

                            String finalPayload = payload.toUrlRsaPayload();

                            final ProgressDialog pd = new ProgressDialog(ctx);
                            pd.setMessage(getString(R.string.progress_dialog_loading));
                            pd.setCancelable(false);
                            api.jsonReceiver(phone_no, finalPayload)
                                    .enqueue(new JsonResponseCallback(ctx, pd) {
                                        @Override
                                        protected void onTransactionSuccess(JsonResponse res) {
                                            DBHand dbHelper = new DBHand(ctx);

                                            java.text.DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

                                            String date =df.format(Calendar.getInstance().getTime());
                                            // Every bank transfer from this screen is recorded
                                            // under the same fixed label, whichever favourite was
                                            // used.
                                            dbHelper.addTransaction(new Transactions("Bank Account Transfer", date, res.getStatusMessage()));
                                            showSuccess(res);
                                        }
                                    });
                        }
                    }).show();
                }
            }

        });
    }

    /**
     * Airtime purchase for the saved number, with a minimum amount checked before the confirmation
     * dialog is shown.
     */
    private void setupForPayTelcos() {
        hideKeyboard();
        final String phone_no = Util.retriveStringData(this, "walletPhoneNumber");
        final String dest_no = fave.getServiceid();
        final String network = fave.getMerchantalias();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String alias = EtzModel.WalletAlias;
                final String acc_no = Util.retriveStringData(WalletSavedTransactionSend.this, "walletPhoneNumber");
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",", "");
                final Context ctx = WalletSavedTransactionSend.this;

                if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(amount)) {
                    AlertedHelper.Alert(getString(R.string.ensure_fields), WalletSavedTransactionSend.this);
                } else {

                    // value stays 0 when the comma-free amount is not a plain int, e.g. "50.5" or
                    // a number above Integer.MAX_VALUE, so the minimum check below rejects it. For
                    // example, "1,500" becomes 1500 and passes, while "30" fails.
                    int value = 0;
                    try {
                        value = Integer.parseInt(amount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (value < 50) {
                        AlertedHelper.Alert("Please enter a value equal to or greater than 50 Naira", WalletSavedTransactionSend.this);
                    } else {

                        // Lists network, destination number, amount as typed and the paying wallet
                        // number, in that order.
                        new android.app.AlertDialog.Builder(WalletSavedTransactionSend.this).setTitle(getResources().getString(R.string.confirmation_entries)).setMessage(composeAirtimeConfirmationMessage(network, dest_no, newamount, phone_no)).setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //processing  airtime
                                WalletBuyAirtimeActivityPayload payload = new WalletBuyAirtimeActivityPayload(alias, acc_no, phone_no, pin, amount, dest_no, network);

                                // The airtime payload takes the same first six arguments in the
                                // same order as the data payload, without the data payload's
                                // trailing argument.
                                String finalPayload = payload.toUrlRsaPayload();

                                final ProgressDialog pd = new ProgressDialog(ctx);
                                pd.setMessage(getString(R.string.progress_dialog_loading));
                                pd.setCancelable(false);
                                api.jsonReceiver(phone_no, finalPayload)
                                        .enqueue(new JsonResponseCallback(ctx, pd) {
                                            @Override
                                            protected void onTransactionSuccess(JsonResponse res) {
                                                DBHand hnd = new DBHand(ctx);

                                                java.text.DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

                                                String date = df.format(Calendar.getInstance().getTime());
                                                hnd.addTransaction(new Transactions("Airtime Topup", date, res.getStatusMessage()));
                                                showSuccess(res);
                                            }
                                        });
                            }
                        }).show();
                    }
                }
            }

        });

    }

    /**
     * Bill payment to a saved biller. The summary is confirmed when submit is pressed, with the
     * amount typed, before anything is sent.
     */
    private void setupForPayMerchants() {
        hideKeyboard();

        final String phone_no = Util.retriveStringData(this, "walletPhoneNumber");
        // serviceid is the customer id sent to the biller; merchantalias both names the biller in
        // the dialog and identifies it in the payload.
        final String cust_id = fave.getServiceid();
        final String ben_phone = fave.getReceiverphone();
        final String merch_alias = fave.getMerchantalias();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String alias = EtzModel.WalletAlias;
                final String acc_no = Util.retriveStringData(WalletSavedTransactionSend.this, "walletPhoneNumber");
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",", "");
                final Context ctx = WalletSavedTransactionSend.this;
                if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(amount)) {
                    AlertedHelper.Alert(getString(R.string.ensure_fields), WalletSavedTransactionSend.this);
                } else {
                    // The biller summary has no beneficiary line; it shows the biller alias, the
                    // amount as typed and the wallet number.
                    new android.app.AlertDialog.Builder(WalletSavedTransactionSend.this).setTitle(getResources().getString(R.string.confirmation_entries)).setMessage(composeBillerConfirmationMessage(merch_alias, newamount, phone_no)).setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WalletBillPaymentsPayload payload = new WalletBillPaymentsPayload(alias, acc_no, phone_no,
                                    amount, cust_id, merch_alias, pin);

                            String finalPayload = payload.toUrlRsaPayload();

                            final ProgressDialog pd = new ProgressDialog(ctx);
                            pd.setMessage(getString(R.string.progress_dialog_loading));
                            pd.setCancelable(false);
                            api.jsonReceiver(phone_no, finalPayload)
                                    .enqueue(new JsonResponseCallback(ctx, pd) {
                                        @Override
                                        protected void onTransactionSuccess(JsonResponse res) {
                                            DBHand dbHelper = new DBHand(ctx);

                                            java.text.DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

                                            String date =df.format(Calendar.getInstance().getTime());
                                            // The label joins "Payment", the nickname and the
                                            // service id with no space between the first two, e.g.
                                            // nickname Home and id 123 give "PaymentHome:123";
                                            // fave is read when the reply arrives.
                                            dbHelper.addTransaction(new Transactions("Payment" + fave.getNickname() + ":" + fave.getServiceid(), date, res.getStatusMessage()));
                                            showSuccess(res);
                                        }
                                    });
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Wallet-to-wallet transfer: the favourite's receiver phone is the destination both in the
     * dialog and in the payload, while serviceid appears only in the local record label.
     */
    private void setUpForWallet() {
        hideKeyboard();
        final String phone_no = Util.retriveStringData(this, "walletPhoneNumber");
        final String ben_acc = fave.getServiceid();
        final String ben_no = fave.getReceiverphone();

        final String bk_code = fave.getMerchantalias();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String alias = EtzModel.WalletAlias;
                final String acc_no = Util.retriveStringData(WalletSavedTransactionSend.this, "walletPhoneNumber");
                pin = pinField.getText().toString();
                newamount = amountField.getText().toString();
                amount = newamount.replace(",", "");
                final Context ctx = WalletSavedTransactionSend.this;
                if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(amount)) {
                    AlertedHelper.Alert(getString(R.string.ensure_fields), WalletSavedTransactionSend.this);
                } else {
                    // Reuses the bank summary text, with the receiver phone in the Beneficiary
                    // Account line.
                    new android.app.AlertDialog.Builder(WalletSavedTransactionSend.this).setTitle(getResources().getString(R.string.confirmation_entries)).setMessage(composeBankConfirmationMessage(phone_no, newamount, ben_no)).setNegativeButton("Cancel", null).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The receiver phone goes in the destination position; the final
                            // argument is null in this flow.
                            WalletTransferPayload payload = new WalletTransferPayload(alias, acc_no, phone_no, amount, ben_no, pin, null);

                            String finalPayload = payload.toUrlRsaPayload();

                            final ProgressDialog pd = new ProgressDialog(ctx);
                            pd.setMessage(getString(R.string.progress_dialog_loading));
                            pd.setCancelable(false);
                            api.jsonReceiver(phone_no, finalPayload)
                                    .enqueue(new JsonResponseCallback(ctx, pd) {
                                        @Override
                                        protected void onTransactionSuccess(JsonResponse res) {
                                            DBHand dbHelper = new DBHand(ctx);

                                            java.text.DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");

                                            String date = df.format(Calendar.getInstance().getTime());
                                            // Built the same way as the biller label, so records
                                            // from the two flows share the "Payment" prefix.
                                            dbHelper.addTransaction(new Transactions("Payment" + fave.getNickname() + ":" + fave.getServiceid(), date, res.getStatusMessage()));
                                            showSuccess(res);
                                        }
                                    });
                        }
                    }).show();
                }
            }

        });
    }

    /**
     * Called only from the success callbacks. Tapping OK finishes the activity and returns to the
     * previous screen; dismissing the dialog with Back leaves this screen open with its fields
     * still filled.
     */
    private void showSuccess(JsonResponse res){
        new AlertDialog.Builder(this)
                .setMessage(res.getStatusMessage())
                .setTitle("Transaction successful")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();

    }
}
