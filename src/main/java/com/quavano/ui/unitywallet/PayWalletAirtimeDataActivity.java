/*
 * Lets a wallet user buy a data bundle from the biller named in the launching intent. On create it
 * asks the server for that biller's plans and fills a spinner; the chosen plan sets the read-only
 * amount and the product ID that is sent later. Send checks the recipient, the PIN and the
 * optional favourite name, asks for confirmation, then posts the purchase. A successful purchase
 * is logged in the local transaction table, may be saved as a favourite, and leads back to the
 * bills screen. onResume applies the app's idle timeout and refills the account spinner with the
 * stored wallet number.
 */
package com.quavano.ui.unitywallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.retrofit.payloads.WalletBillQueryPayload;
import com.quavano.ui.retrofit.payloads.WalletDataPayload;
import com.quavano.ui.retrofit.respnse.DataPlans;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;

public class PayWalletAirtimeDataActivity extends AppCompatActivity {

    /**
     * Request code that links the contact picker started by the plus button to its result in
     * onActivityResult.
     */
    final int PICK_CONTACT = 1000;
    EditText amtTV;
    /**
     * Backing list for accountSpinner; onResume rebuilds it each time so that it holds only the
     * stored wallet number in international form.
     */
    List<String> myAccounts = new ArrayList<>();
    ArrayAdapter accountAdapter;
    EditText pinField;
    EditText txtCheck;
    CheckBox chkFaves;
    String merch;
    String merchAlias;
    String phoneNumber;
    String network;
    EditText phoneNumberField;
    @Inject Api api;
    Spinner dataSpinner;
    String response;
    String image;
    /**
     * Stays null until the plans query succeeds; the plan spinner's listener checks it, so a
     * selection made before then changes nothing.
     */
    ArrayAdapter<DataPlans> amountAdapter;
    Spinner accountSpinner;
    CheckBox self;
    /**
     * Set from the selected plan; Send reads the text shown in amtTV instead of this field.
     */
    String amount;
    String alias;
    /**
     * Product ID of the selected plan, sent with the purchase payload; it stays null if no plan
     * has been selected.
     */
    String productID;

    /**
     * Replaced by each network request, so it refers to the dialog of the latest request.
     */
    ProgressDialog mProgressDialog;

    public Unity getApp() {
        return ((Unity) getApplication());
    }

    /**
     * Each touch resets the application's idle timer, so the expiry check in onResume does not
     * fire while the user is active.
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
        // If the idle timer has run out, the stored app token is removed and the login screen
        // starts in a cleared task, so Back cannot return to this screen.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(PayWalletAirtimeDataActivity.this, "apptoken");
            Intent loginIntent = new Intent(PayWalletAirtimeDataActivity.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
        // Clearing before adding keeps the list at one entry across repeated resumes;
        // notifyDataSetChanged makes the spinner redraw it.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(PayWalletAirtimeDataActivity.this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet_data);

        // Injection has to come before retrieveAmount at the end of onCreate, because that method
        // uses the api field.
        DaggerUtil.getApiComponent("https://www.paygate.example/MobileGate/").inject(this);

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
        merch = intent.getStringExtra("BillerName");
        merchAlias = intent.getStringExtra("BillerAlias");
        ((TextView) findViewById(R.id.lblDataDistro)).setText(merch);

        ImageView imageView = ((ImageView) findViewById(R.id.imgDistro));
        // Picks a logo by matching the biller name without regard to case; any other name keeps
        // the layout's default image.
        if (merch.equalsIgnoreCase("MTN DATA BUNDLE")) {
            imageView.setImageResource(R.drawable.mtn_selected);
        } else if (merch.equalsIgnoreCase("GLO DATA BUNDLE")) {
            imageView.setImageResource(R.drawable.glo_selected);
        } else if (merch.equalsIgnoreCase("9MOBILE DATA BUNDLE")) {
            imageView.setImageResource(R.drawable.etisalat_selected);
        } else if (merch.equalsIgnoreCase("AIRTEL DATA BUNDLE")) {
            imageView.setImageResource(R.drawable.airtel_selected);
        }

        self = (CheckBox) findViewById(R.id.selfCheck);
        pinField = (EditText) findViewById(R.id.user_topup_pin);
        phoneNumberField = (EditText) findViewById(R.id.topup_mobile_number);
        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        amtTV = (EditText) findViewById(R.id.topup_amount);
        // Send removes commas from this field's text before it builds the payload.
        amtTV.addTextChangedListener(new NumberTextWatcher(amtTV));

        // The amount comes from the selected data plan
        amtTV.setEnabled(false);

        dataSpinner = (Spinner) findViewById(R.id.spnData);
        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (amountAdapter != null) {
                    // Copies the chosen plan's amount into the field and keeps its product ID, so
                    // the amount shown and the product sent come from the same plan.
                    amount = amountAdapter.getItem(position).getAmount();
                    amtTV.setText(amount);
                    productID = amountAdapter.getItem(position).getProductID();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        accountAdapter = new ArrayAdapter<>(PayWalletAirtimeDataActivity.this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayWalletAirtimeDataActivity.this.Send();
            }
        });

        // The plus button opens the contacts picker so a recipient can be chosen instead of typed.
        findViewById(R.id.plus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Limiting the picker to phone entries makes the returned URI point to a phone
                // row, so onActivityResult can read its NUMBER column.
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        // Checking the box fills the recipient with the user's own wallet number; unchecking it
        // clears the field, even if a number was typed or picked.
        self.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (self.isChecked()) {
                    phoneNumberField.setText(Util.retriveStringData(PayWalletAirtimeDataActivity.this, "walletPhoneNumber"));
                } else {
                    phoneNumberField.setText("");
                }
            }
        });

        // Starts the asynchronous plan query; the plan spinner stays empty until its callback sets
        // amountAdapter.
        retrieveAmount();

    }


    /**
     * Asks the server for the biller's plans for this wallet and fills the plan spinner; if the
     * request fails, the user can retry it or leave the screen.
     */
    private void retrieveAmount() {

        alias = EtzModel.WalletAlias;
        String myAcc = Util.retriveStringData(this, "walletPhoneNumber");
        String myNum = Util.retriveStringData(this, "walletPhoneNumber");

        mProgressDialog = new ProgressDialog(PayWalletAirtimeDataActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        // The dialog cannot be cancelled, so the form stays blocked until the plans arrive or an
        // error dialog replaces it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The account and the phone number are both the stored wallet number; the last argument is
        // null for this plan query.
        WalletBillQueryPayload payload = new WalletBillQueryPayload(alias, myAcc, myNum, merchAlias, null);

        api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                //set data
                String s = res.getStatusMessage();
                // The status message carries JSON inside other text: everything from the first '{'
                // to the last '}' is kept, then escaped quotes are restored, e.g. x
                // {&quot;abc-dataplans&quot;:[]} y becomes {"abc-dataplans":[]}.
                String result = s.substring(s.indexOf('{'), s.lastIndexOf('}') + 1);
                result = result.replace("&quot;", "\"");
                // The plans sit under a key built from the biller alias: ' ABC ' is trimmed and
                // lowercased to 'abc-dataplans'.
                String key = merchAlias.trim().toLowerCase() + "-dataplans";

                JsonArray array = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray(key);

                DataPlans[] list = new Gson().fromJson(array, DataPlans[].class);
                // If the key is missing, getAsJsonArray returns null and Gson then returns null;
                // the empty array keeps the adapter usable.
                if (list == null) {
                    list = new DataPlans[0];
                }
                amountAdapter = new ArrayAdapter<>(PayWalletAirtimeDataActivity.this, R.layout.spinner_center_item, list);
                amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                dataSpinner.setAdapter(amountAdapter);
                // Points the spinner at the first plan, so its amount and product ID become the
                // defaults through the item listener.
                dataSpinner.setSelection(0);
            }

            @SuppressLint("MissingSuperCall")
            @Override
            protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                // The super method is not called; instead a dialog shows the server's message, and
                // Retry sends the request again while Cancel closes the screen, which has no use
                // without plans.
                new AlertDialog.Builder(context)
                        .setTitle("Couldn't load data plans")
                        .setCancelable(false)
                        .setMessage(res.getStatusMessage())
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retry(call);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();

            }

            @SuppressLint("MissingSuperCall")
            @Override
            protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {

                // Same choices as for a server failure, but with a fixed connectivity message
                // because there is no response to show.
                new AlertDialog.Builder(context)
                        .setTitle("Couldn't load data plans")
                        .setCancelable(false)
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retry(call);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();

            }
            // A Retrofit call can run only once, so a clone is enqueued with this same callback,
            // and a later failure lands in the same dialogs.
            private void retry(Call<JsonResponse> call) {
                if (pd != null && !pd.isShowing())
                    pd.show();
                call.clone().enqueue(this);
            }
        });
    }

    /**
     * Handles only the contact-picker result; the picked number is converted to international form
     * and placed in the recipient field.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null) {
                        // Reads the first row the query returns and finds the number column by its
                        // name.
                        c.moveToFirst();
                        int phoneNumberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNumber = c.getString(phoneNumberIdx);
                        phoneNumberField.setText(Util.internationalizeNumber(phoneNumber));
                        c.close();
                    }
                }
                break;
        }
    }

    /**
     * Requires a recipient number and a PIN; Send checks the PIN's length separately.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if (TextUtils.isEmpty(phoneNumberField.getText()) || TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * Builds the confirmation text; Send passes in the amount with its display formatting.
     */
    public String composeConfirmationMessage(String phoneNumber, String amount, String myAcc) {
        return "Receiver's Mobile No - " + phoneNumber + "\nAmount -  " + amount + "\nAccount To Use - " + myAcc;
    }

    /**
     * Checks in order the required fields, then the favourite name when a favourite is to be
     * saved, then a PIN of exactly four characters; the first failure shows an alert and stops.
     * Nothing is sent until the user presses OK.
     */
    public void Send() {
        hideKeyboard();
        final String pin = pinField.getText().toString();

        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), PayWalletAirtimeDataActivity.this);
            return;
        } else if (chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())) {
            AlertHelper.Alert("Please enter a name to save this favorite as.", PayWalletAirtimeDataActivity.this);
            return;
        }

        if (pin.length() != 4 || pin == null || pin.equals("")) {
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", PayWalletAirtimeDataActivity.this);
            return;
        }

        // The sender number and the account both come from the same stored wallet number.
        final String myNum = Util.retriveStringData(this, "walletPhoneNumber");
        this.alias = EtzModel.WalletAlias;
        final String myAcc = Util.retriveStringData(this, "walletPhoneNumber");
        // The recipient is converted to international form before it is shown in the confirmation
        // and sent.
        this.phoneNumber = Util.internationalizeNumber(phoneNumberField.getText().toString());
        String newamount = amtTV.getText().toString();
        // Commas are removed for the payload: '1,500' is sent as '1500', while the confirmation
        // still shows '1,500'.
        final String amount = newamount.replace(",", "");

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.confirmation_entries))
                .setMessage(composeConfirmationMessage(phoneNumber, newamount, myAcc))
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The payload holds the wallet identity, PIN, plain amount, recipient,
                        // biller alias and the selected plan's product ID; toUrlRsaPayload encodes
                        // it.
                        WalletDataPayload payload = new WalletDataPayload(alias, myAcc, myNum, pin, amount, phoneNumber, merchAlias, productID);

                        String finalPayload = payload.toUrlRsaPayload();

                        mProgressDialog = new ProgressDialog(PayWalletAirtimeDataActivity.this);
                        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();

                        // Only success is overridden here, so failures go to
                        // JsonResponseCallback's own handling.
                        api.jsonReceiver(myNum, finalPayload).enqueue(new JsonResponseCallback(PayWalletAirtimeDataActivity.this, mProgressDialog) {
                            @Override
                            protected void onTransactionSuccess(final JsonResponse res) {

                                DBHand hnd = new DBHand(PayWalletAirtimeDataActivity.this);
                                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                String date = df.format(Calendar.getInstance().getTime());
                                // Each successful purchase is logged locally with the server's
                                // message and a day-month-year, 12-hour timestamp.
                                hnd.addTransaction(new Transactions("Wallet Data Topup", date, res.getStatusMessage()));

                                // The favourite is saved only after a successful purchase, under
                                // the name typed in txtCheck.
                                if (chkFaves.isChecked()) {
                                    WalletFaves.create(getApplicationContext(), new WalletFaves.Create.DATA(myNum, merchAlias, phoneNumber, txtCheck.getText().toString()));
                                }
                                new AlertDialog.Builder(PayWalletAirtimeDataActivity.this)
                                        .setMessage(res.getStatusMessage())
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dismissing the result opens PayWalletBillsActivity and
                                                // closes this screen.
                                                Intent intentBack = new Intent(PayWalletAirtimeDataActivity.this, PayWalletBillsActivity.class);
                                                startActivity(intentBack);
                                                finish();
                                            }
                                        }).show();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Hides the soft keyboard for the focused view; with no focused view there is no window token,
     * so nothing happens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
