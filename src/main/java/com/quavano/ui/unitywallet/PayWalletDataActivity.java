/*
 * Lets the user buy a mobile data plan with their wallet. onCreate wires the views and then
 * fetches the biller's plans into a spinner. Choosing a plan sets the shared amount and productID
 * fields, which Send later packs into the payment payload. onCreate must run before onResume
 * refills the account list, and before retrieveAmount, which needs merchAlias from the intent and
 * the injected api. After a successful payment the transaction is logged in the local database,
 * optionally saved as a favourite, and the user returns to the bills screen.
 */
package com.quavano.ui.unitywallet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import com.quavano.ui.retrofit.payloads.WalletBillQueryPayload;
import com.quavano.ui.retrofit.payloads.WalletDataPayload;
import com.quavano.ui.retrofit.respnse.DataPlans;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import retrofit2.Call;

public class PayWalletDataActivity extends AppCompatActivity {


    EditText phoneNumberField;
    EditText pinField;
    Spinner accountSpinner;
    String response;
    String alias;
    ImageView imageNav;
    ImageView imageLogout;
    ProgressDialog mProgressDialog;
    ArrayAdapter accountAdapter;
    CheckBox self;
    String phoneNumber;
    /**
     * Holds the amount of the most recently selected plan. Send does not use this field; it reads
     * the amount field's text instead.
     */
    String amount;
    EditText amtTV;
    String network;
    CheckBox chkFaves;
    EditText txtCheck;
    String merch;
    /**
     * Kept as a field so the logout dialog outlives the click handler that made it; Cancel dismisses
     * whatever dialog is stored here.
     */
    CustomDialog dialog = null;

    /**
     * Request code that links the contact picker, started by the plus button, to its branch in
     * onActivityResult.
     */
    final int PICK_CONTACT = 1000;
    /**
     * Backing list of accountAdapter. onResume replaces its contents with the single stored wallet
     * number, so after each resume it holds one entry.
     */
    List<String> myAccounts = new ArrayList<>();
    Spinner dataSpinner;
    String merchAlias;
    String image;

    /**
     * Stays null until the plan query succeeds. The spinner listener checks for null, so a
     * selection made before then changes nothing.
     */
    ArrayAdapter<DataPlans> amountAdapter;

    /**
     * Set when onCreate calls inject. Both network calls use it, so it must be filled before
     * retrieveAmount runs.
     */
    @Inject
    Api api;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Each interaction touches the app and clears its timer-finished flag, so the check in
     * onResume only fires when that flag has been set since the last interaction.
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

        // When the app's timer has finished, the stored apptoken is removed and Login starts in a
        // new task that clears this one. The flag is reset first so a later resume does not repeat
        // this.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // Rebuilt on every resume from the stored wallet number in international form.
        // accountAdapter must already exist here, which holds because onCreate runs first.
        myAccounts.clear();
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet_data);

        // Must come before retrieveAmount at the end of onCreate, because that method calls api.
        DaggerUtil.getApiComponent("https://www.etranzact.net/MobileGate/").inject(this);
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


        Intent intent = getIntent();

        // URL names an asset file for the biller logo and BillerName is the label text.
        // BillerAlias is the key used in both requests and in the plan lookup.
        image = intent.getStringExtra("URL");
        merch = intent.getStringExtra("BillerName");
        merchAlias = intent.getStringExtra("BillerAlias");

        ((TextView)findViewById(R.id.lblDataDistro)).setText(merch);
        // The image is loaded from the app's assets folder, not from the network.
        Picasso.with(PayWalletDataActivity.this)
                .load("file:///android_asset/" + image)
                .into((ImageView) findViewById(R.id.imgDistro));

        merch = getIntent().getStringExtra("merchant");

        self = (CheckBox) findViewById(R.id.selfCheck);
        pinField = (EditText) findViewById(R.id.user_topup_pin);

        // Logout asks for confirmation first. OK sets loginStatus to loggedOut, starts Login in a
        // cleared task and finishes this screen.
        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button butOK = new Button(PayWalletDataActivity.this);
                butOK.setText(PayWalletDataActivity.this.getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Util.SaveStringData(PayWalletDataActivity.this, "loginStatus", "loggedOut");
                        Intent intent = new Intent(PayWalletDataActivity.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        PayWalletDataActivity.this.finish();
                    }
                });

                Button butCancel = new Button(PayWalletDataActivity.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });


                dialog = new CustomDialog(PayWalletDataActivity.this,
                        "Unity Wallet",
                        PayWalletDataActivity.this.getResources().getString(R.string.app_logout_msg),
                        butOK, butCancel, null);
                dialog.show();
            }
        });

        phoneNumberField = (EditText) findViewById(R.id.topup_mobile_number);
        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        amtTV = (EditText) findViewById(R.id.topup_amount);
        // Disabled so the amount can only come from the selected plan. Send removes commas from
        // this text before sending, while the confirmation shows it unchanged.
        amtTV.setEnabled(false);
        amtTV.addTextChangedListener(new NumberTextWatcher(amtTV));


        dataSpinner = (Spinner)findViewById(R.id.spnData);
        // Choosing a plan copies its amount into the field and its product ID into productID, and
        // Send reads both.
        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               if(amountAdapter != null){
                   amount = amountAdapter.getItem(position).getAmount();
                    amtTV.setText(amount);

                    productID = amountAdapter.getItem(position).getProductID();
                    Log.v("Resulted", productID);
               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        accountSpinner = (Spinner) findViewById(R.id.spnAccount);

        // Shows the wallet number list, which onResume fills rather than this setup code.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        findViewById(R.id.plus_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });
        // Ticking the box fills the recipient field with the stored wallet number as stored;
        // unticking clears it. Send converts the field text to international form before using it.
        self.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (self.isChecked()) {
                    phoneNumberField.setText(Util.retriveStringData(PayWalletDataActivity.this, "walletPhoneNumber"));
                } else {
                    phoneNumberField.setText("");
                }
            }
        });
        // Runs last because its callbacks set the data spinner's adapter, so all views and
        // adapters must already exist.
        retrieveAmount();
    }

    /**
     * Fetches the plans offered by the biller in merchAlias and loads them into dataSpinner. The
     * stored wallet number is used as the account, as the phone and as the first argument to
     * jsonReceiver. The non-cancelable progress dialog is handed to the callback, and the retry
     * helper shows it again if needed.
     */
    private void retrieveAmount() {
        alias = EtzModel.WalletAlias;
        String myAcc = Util.retriveStringData(this, "walletPhoneNumber");
        String myNum = Util.retriveStringData(this, "walletPhoneNumber");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The last argument is null because no product has been chosen yet. The payment payload in
        // Send carries productID in its place.
        WalletBillQueryPayload payload = new WalletBillQueryPayload(
                alias,
                myAcc,
                myNum,
                merchAlias,
                null
        );

        Call<JsonResponse> call = api.jsonReceiver(myNum,payload.toUrlRsaPayload());
        call.enqueue(new JsonResponseCallback(this, mProgressDialog) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {

                // The plans come back as JSON embedded in the status message
                String s = res.getStatusMessage();
                // Keeps only the text from the first '{' to the last '}' and turns &quot; back
                // into quotes; a message with no braces makes indexOf return -1 and substring
                // throws.
                String result = s.substring(s.indexOf('{'), s.lastIndexOf('}') + 1).replace("&quot;", "\"");
                // The plans sit under a key built from the alias. For example, a BillerAlias of "
                // Abc " gives the key abc-dataplans.
                String key = merchAlias.trim().toLowerCase() + "-dataplans";

                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(result);
                JsonObject object = element.getAsJsonObject();


                JsonArray array = object.getAsJsonArray(key);

                Gson gson = new Gson();
                DataPlans[] list;
                // Each array element becomes a DataPlans object, and the spinner listener reads
                // its amount and product ID.
                list = gson.fromJson(array, DataPlans[].class);


                // Create the adapter for the data plans
                amountAdapter = new ArrayAdapter<>(PayWalletDataActivity.this, R.layout.spinner_center_item, list);
                amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                dataSpinner.setAdapter(amountAdapter);

                // Selecting the first entry runs the spinner listener, so the amount field and
                // productID are filled without the user tapping anything.
                dataSpinner.setSelection(0);
            }

            @SuppressLint("MissingSuperCall")
            @Override
            protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                // Shows the server's message with two choices. Retry resends the same request;
                // Cancel closes the screen, which has nothing to offer without plans.
                new AlertDialog.Builder(context)
                        .setTitle("Couldn't load data plans")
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
                                PayWalletDataActivity.this.finish();
                            }
                        })
                        .show();
            }

            @SuppressLint("MissingSuperCall")
            @Override
            protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                // Offers the same choices for a transport error. This dialog cannot be dismissed
                // with back or by touching outside it, so the user must pick one.
                new AlertDialog.Builder(context)
                        .setTitle("Couldn't load data plans")
                        .setMessage(t.getLocalizedMessage())
                        .setCancelable(false)
                        .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                retry(call);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PayWalletDataActivity.this.finish();
                            }
                        })
                        .show();
            }
            // A Retrofit Call can be executed only once, so a clone is enqueued with this same
            // callback, and later failures reach these handlers again. The callback's progress
            // dialog, pd, is shown again if it is hidden.
            private void retry(Call<JsonResponse> call) {
                if (pd != null && !pd.isShowing()) pd.show();
                call.clone().enqueue(this);
            }
        });

    }


    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the contact picker request is handled; other request codes pass through the switch
        // unchanged.
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // DISPLAY_NAME and the photo URI are requested, but only NUMBER is read below.
                    String[] projection = {
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                    };
                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null) {
                        // Reads the first row of the picked contact and converts its number to
                        // international form before filling the recipient field.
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
     * Returns true only when both the recipient number and the PIN contain text. The PIN length is
     * checked separately in Send.
     */
    public boolean validateInputFields() {
        boolean verified = true;

        if (TextUtils.isEmpty(phoneNumberField.getText()) ||
                TextUtils.isEmpty(pinField.getText()))
            verified = false;

        return verified;
    }

    /**
     * Builds a three-line summary, each value after a label. For example, an amount of 1,500 gives
     * the line "Amount -  1,500", with two spaces.
     */
    public String composeConfirmationMessage(String phoneNumber, String amount, String myAcc) {
        StringBuilder sb = new StringBuilder();

        sb.append("Receiver's Mobile No - ").append(phoneNumber).append("\nAmount -  ")
                .append(amount)
                .append("\nAccount To Use - ").append(myAcc);
        return sb.toString();
    }

    /**
     * Uses the window token of the view that has focus, and does nothing when no view is focused.
     */
    public void hideKeyboard() {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Product ID of the selected plan, set by the data spinner listener and sent in the payment
     * payload. It is null until a plan has been selected.
     */
    String productID;


    /**
     * The checks run in order: both fields must have text, a favourite name is needed when the
     * favourites box is ticked, and the PIN must be exactly four characters. For example, a
     * three-character PIN falls through to the final alert. Only after these checks pass is a
     * confirmation shown, and the payment is sent from its OK button.
     */
    public void Send() {

        hideKeyboard();
        final String pin = pinField.getText().toString();


        if (!validateInputFields()) {
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);
            return;
        }
        // A favourite needs a name to be saved under
        else if (chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())) {
            AlertedHelper.Alert("Please enter a name to save this favorite as.", this);
            return;
        } else if (pin.length() == 4 && pin != null && !pin.equals("")) {

            // The stored wallet number is sent as both the account and the phone. The recipient
            // comes from the field, converted to international form.
            final String myNum = Util.retriveStringData(PayWalletDataActivity.this, "walletPhoneNumber");
            alias = EtzModel.WalletAlias;
            final String myAcc = (String) Util.retriveStringData(PayWalletDataActivity.this, "walletPhoneNumber");
            phoneNumber = Util.internationalizeNumber(phoneNumberField.getText().toString());
            String newamount = amtTV.getText().toString();
            // Commas are removed for the request, so 1,500 becomes 1500. These values are final
            // because the OK listener captures them.
            final String amount = newamount.replace(",", "");


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String title = this.getResources().getString(R.string.confirmation_entries);

            // Cancel only closes the dialog; nothing is sent until OK is pressed.
            builder.setTitle(title)
                    .setMessage(composeConfirmationMessage(phoneNumber, newamount, myAcc))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Takes the captured finals together with the alias, phoneNumber and
                            // productID fields, read at the moment OK is pressed.
                            WalletDataPayload payload = new WalletDataPayload(
                                    alias,
                                    myAcc,
                                    myNum,
                                    pin,
                                    amount,
                                    phoneNumber,
                                    merchAlias,
                                    productID
                            );

                            String finalPayload = payload.toUrlRsaPayload();

                            // A new non-cancelable progress dialog replaces the field's earlier
                            // one and is handed to the callback.
                            mProgressDialog = new ProgressDialog(PayWalletDataActivity.this);
                            mProgressDialog.setMessage(PayWalletDataActivity.this.getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();


                            Call<JsonResponse> call = api.jsonReceiver(myNum,finalPayload);
                            call.enqueue(new JsonResponseCallback(PayWalletDataActivity.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {

                                    DBHand hnd = new DBHand(PayWalletDataActivity.this);
                                    // The pattern gives day-month-year followed by a 12-hour time
                                    // with an AM/PM marker. The server's status message is stored
                                    // with the record.
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());

                                    hnd.addTransaction(new Transactions("Data Topup", date, res.getStatusMessage()));

                                    // The favourite is saved only after a successful payment.
                                    if (chkFaves.isChecked()) {
                                        // The favourite is saved under the name typed in txtCheck,
                                        // together with the wallet number, biller alias and
                                        // recipient.
                                        WalletFaves.create(getApplicationContext(),new WalletFaves.Create.DATA(
                                                myNum,
                                                merchAlias,
                                                phoneNumber,
                                                txtCheck.getText().toString()));
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(PayWalletDataActivity.this);
                                    builder.setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // OK opens the bills list and finishes this screen,
                                                    // so pressing back does not return to the completed
                                                    // payment.
                                                    Intent intentBack = new Intent(PayWalletDataActivity.this, PayWalletBillsActivity.class);
                                                    PayWalletDataActivity.this.startActivity(intentBack);
                                                    PayWalletDataActivity.this.finish();
                                                }
                                            })
                                            .show();

                                }

                            });


                        }
                    }).show();
        } else {
            // Reached when the PIN is not exactly four characters long.
            AlertedHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
            return;
        }
    }
}
