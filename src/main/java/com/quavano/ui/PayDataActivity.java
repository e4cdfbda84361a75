/*
 * Lets the user buy a mobile data bundle from one biller. On creation it fetches the biller's
 * plans into a spinner. On Send it validates the form, asks for confirmation and submits the
 * purchase through the injected Api. Choosing a plan fills the disabled amount field and records
 * the plan's product ID, which Send later puts in the DataPayload. Account aliases, the account
 * count and the user's own number are read from Util string storage, and onResume rebuilds the
 * account list from them. Successful purchases are logged to the local database and can also be
 * saved as a favourite.
 */
package com.quavano.ui;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.payloads.BillQueryPayload;
import com.quavano.ui.retrofit.payloads.DataPayload;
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

public class PayDataActivity extends AppCompatActivity {
    EditText amtTV, txtCheck;
    EditText phoneNumberField;
    EditText pinField;
    Spinner accountSpinner;
    ArrayAdapter accountAdapter;
    Spinner dataSpinner;
    ArrayAdapter<DataPlans> amountAdapter;
    CheckBox selfCheckBox, chkFaves;
    /**
     * alias is reused: retrieveAmount sets it to the first stored account, and Send overwrites it
     * with the spinner selection. productID and amount are set only by the plan spinner's
     * listener.
     */
    String alias, merch, merchAlias, productID, amount;
    String phoneNumber;
    /**
     * Backing list of accountAdapter. onResume clears and refills it in place, so the adapter
     * keeps seeing the same list object and notifyDataSetChanged is enough to refresh the spinner.
     */
    List<String> myAccounts = new ArrayList<>();
    String response;
    String image, network;
    ImageView imageNav;

    /**
     * Request code that onActivityResult compares against to recognise the contact picker's
     * result.
     */
    final int PICK_CONTACT = 1000;

    /**
     * Reassigned for each request; each JsonResponseCallback receives the dialog instance that was
     * current when its request was enqueued.
     */
    ProgressDialog mProgressDialog;

    /**
     * Filled by the DaggerUtil component in onCreate. That happens before retrieveAmount, the
     * first code that uses it.
     */
    @Inject
    Api api;


    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Every touch resets the application's idle timer and clears its finished flag. Only a period
     * with no input can therefore trigger the logout in onResume.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Idle timeout: the stored "apptoken" is removed and Login starts as a new task with the
        // current task cleared, so Back cannot return here. The account refresh below still runs
        // in this pass.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);

            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }

        // The selection is saved before clearing so the user's choice survives the refresh. If it
        // falls outside the new count, for example position 3 after the count drops to 2, or -1
        // from an empty spinner, the first account is selected instead.
        int selected = accountSpinner.getSelectedItemPosition();
        myAccounts.clear();
        // "accSize" holds the number of stored accounts, which are read from the keys "acc0" up to
        // "acc" plus (size - 1).
        int size = Integer.parseInt(Util.retriveStringData(PayDataActivity.this, "accSize"));
        for (int j = 0; j < size; j++) {
            this.myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }

        accountAdapter.notifyDataSetChanged();
        accountSpinner.setSelection(selected >= 0 && selected < size ? selected : 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_data);

        // Injection has to happen here, before retrieveAmount at the end of onCreate sends its
        // request through api.
        DaggerUtil.getApiComponent("https://gateway.example/mobile/").inject(this);

        Toolbar my_action_bar_toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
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
        image = intent.getStringExtra("URL");
        merch = intent.getStringExtra("BillerName");
        merchAlias = intent.getStringExtra("BillerAlias");

        TextView lblDistro = (TextView) findViewById(R.id.lblDataDistro);
        lblDistro.setText(merch);


        // The "URL" extra is treated as a file name inside the app's assets folder, not as a web
        // address.
        Picasso.with(this)
                .load("file:///android_asset/" + image)
                .into((ImageView) findViewById(R.id.imgDistro));

        // Replaces the "BillerName" value read above. lblDistro keeps showing that earlier value
        // because its text was already set.
        merch = getIntent().getStringExtra("merchant");

        selfCheckBox = (CheckBox) findViewById(R.id.selfCheck);
        pinField = (EditText) findViewById(R.id.user_topup_pin);
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayDataActivity.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });
        phoneNumberField = (EditText) findViewById(R.id.topup_mobile_number);
        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);
        amtTV = (EditText) findViewById(R.id.topup_amount);
        // NumberTextWatcher formats what is shown, and Send strips commas before sending. The
        // field is disabled because only the plan spinner writes to it.
        amtTV.addTextChangedListener(new NumberTextWatcher(amtTV));
        amtTV.setEnabled(false);

        dataSpinner = (Spinner) findViewById(R.id.spnData);
        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // amountAdapter stays null until the plans request succeeds. Until then,
                // selections change nothing.
                if (amountAdapter != null) {
                    amount = amountAdapter.getItem(pos).getAmount();
                    amtTV.setText(amount);
                    productID = amountAdapter.getItem(pos).getProductID();
                    Log.v("Resulted", productID);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);

        // Shares myAccounts, which stays empty until onResume fills it, so the spinner has no
        // entries during onCreate.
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
                // Limiting the picker to the phone content type makes the returned URI point at a
                // single phone-number row, which onActivityResult can query directly.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        selfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box fills in the user's own stored number. Unchecking it clears the
                // field, even if the user typed a different number in between.
                if (selfCheckBox.isChecked()) {
                    phoneNumberField.setText(Util.retriveStringData(PayDataActivity.this, "phonenumber"));

                } else {
                    phoneNumberField.setText("");

                }
            }
        });

        retrieveAmount();
    }


    /**
     * Asks the server for merchAlias's data plans, using the first stored account and the user's
     * own number. A non-cancellable progress dialog blocks the screen until the callback finishes.
     * The account number is taken from the alias from index 6 onward, the same way Send does.
     */
    private void retrieveAmount() {
        alias = Util.retriveStringData(PayDataActivity.this, "acc0");
        String myAcc = alias.substring(6);
        String myNum = Util.retriveStringData(PayDataActivity.this, "phonenumber");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        final BillQueryPayload payload = new BillQueryPayload(alias, myAcc, myNum, merchAlias, null);
        api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(
                new JsonResponseCallback(PayDataActivity.this, mProgressDialog) {
                    @Override
                    protected void onTransactionSuccess(JsonResponse res) {
                        // The plans are cut out of the message from the first '{' to the last '}'
                        // inclusive, and each &quot; is turned back into a quote. For example, "OK
                        // {&quot;a&quot;:[]} done" becomes {"a":[]}.
                        String s = res.getStatusMessage();
                        Log.v("Result1", s);

                        // The plans arrive as HTML-escaped JSON embedded in the status message
                        String result = s.substring(s.indexOf('{' /* 123 */), s.lastIndexOf('}' /* 125 */) + 1).replace("&quot;", "\"");
                        Log.v("Result12", result);

                        // Plans are looked up under the biller alias, trimmed and lower-cased,
                        // followed by "-dataplans". For example, the alias " Net " gives the key
                        // "net-dataplans".
                        String key = merchAlias.trim().toLowerCase() + "-dataplans";
                        Log.v("Result123", key);
                        JsonArray planArray = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray(key);
                        // If the key is missing, the method stops here with an alert.
                        // amountAdapter stays null, so the plan spinner and amount field stay
                        // empty.
                        if (planArray == null) {
                            AlertHelper.Alert("Couldn't load data plans", PayDataActivity.this);
                            return;
                        }
                        // Gson maps each array element to a DataPlans. The spinner shows each plan
                        // through its toString.
                        DataPlans[] planList = new Gson().fromJson(planArray, DataPlans[].class);
                        Log.v("Result1234", "" + planList);

                        amountAdapter = new ArrayAdapter<>(PayDataActivity.this, R.layout.spinner_center_item, planList);
                        amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                        dataSpinner.setAdapter(amountAdapter);
                        dataSpinner.setSelection(0);

                    }

                    // Server-side rejection. The dialog cannot be dismissed, so the user must
                    // either retry or leave. Cancel finishes the activity because no plan could be
                    // chosen.
                    @SuppressLint("MissingSuperCall")
                    @Override
                    protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
                        // Show a dialog
                        new AlertDialog.Builder(context)
                                .setTitle("Couldn't load data plans")
                                .setMessage(res.getStatusMessage())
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
                                        PayDataActivity.this.finish();
                                    }
                                })
                                .show();
                    }

                    @SuppressLint("MissingSuperCall")
                    @Override
                    protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
                        // Transport failure, offering the same choices. This dialog, unlike the
                        // one above, can be dismissed, which leaves the screen open with no plans
                        // loaded.
                        new AlertDialog.Builder(context)
                                .setTitle("Couldn't load data plans")
                                .setMessage(t.getLocalizedMessage())
                                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        retry(call);
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PayDataActivity.this.finish();
                                    }
                                })
                                .show();
                    }

                    // A Retrofit call can run only once, so the retry enqueues a clone with this
                    // same callback. Later failures then reach the same dialogs again.
                    private void retry(Call<JsonResponse> call) {
                        if (pd != null && !pd.isShowing()) {
                            pd.show();
                        }
                        call.clone().enqueue(this);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (PICK_CONTACT):
                // Only a successful pick is handled. The number in the cursor's first row is
                // passed through Util.internationalizeNumber before it fills the recipient field.
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.DATA,
                            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};

                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        int phoneNumberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                        String phoneNumber = c.getString(phoneNumberIdx);
                        phoneNumberField.setText(Util.internationalizeNumber(phoneNumber));
                        c.close();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks only that the recipient number and PIN are non-empty. Send checks the PIN length, the
     * favourite name and the account separately.
     */
    public boolean validateInputFields() {
        boolean verified = true;
        if (TextUtils.isEmpty(phoneNumberField.getText()) || TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    /**
     * Builds the three-line text for Send's confirmation dialog. Send passes the amount still
     * formatted with commas, as the user sees it.
     */
    public String composeConfirmationMessage(String phoneNumber, String amount, String alias) {
        return "Receiver's Mobile No - " + phoneNumber + "\nAmount -  " + amount + "\nAccount To Use - " + alias;
    }


    /**
     * The keyboard is hidden through the focused view's window token; when no view has focus,
     * nothing happens.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: empty number or PIN, a
     * favourite ticked without a name, a PIN that is not exactly four characters, then no account
     * selected. The request is sent only after the user presses OK in the confirmation dialog.
     */
    public void Send() {

        hideKeyboard();
        final String pin = pinField.getText().toString();

        if (!validateInputFields())
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), PayDataActivity.this);
        else if (chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())) {
            AlertHelper.Alert("Please enter a name to save this favorite as.", PayDataActivity.this);
        } else if ((pin.length() != 4) || (pin == null) || (pin.equals("")))
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", PayDataActivity.this);
        else {


            // The confirmation text keeps the thousands separators, while the payload gets the
            // stripped value. For example, "1,500" is shown as "1,500" but sent as "1500".
            final String newamount = amtTV.getText().toString();
            final String amount = newamount.replace(",", "");
            final String myNum = Util.retriveStringData(PayDataActivity.this, "phonenumber");
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayDataActivity.this);
                return;
            }
            // The spinner entry is the account alias. As in retrieveAmount, the account number is
            // the text from index 6 onward.
            alias = accountSpinner.getSelectedItem().toString();
            final String myAcc = alias.substring(6);
            // The recipient is normalised the same way as a picked contact, whether it was typed,
            // picked or filled from the self checkbox.
            phoneNumber = Util.internationalizeNumber(phoneNumberField.getText().toString());

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(phoneNumber, newamount, alias))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // productID is read from the field when OK is pressed, so it belongs
                            // to whichever plan is selected at that moment. The other values were
                            // captured when Send ran.
                            final DataPayload payload = new DataPayload(alias, myAcc, myNum, pin, amount, phoneNumber, merchAlias, productID);
                            final String finalPayload = payload.toUrlRsaPayload();

                            mProgressDialog = new ProgressDialog(PayDataActivity.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            // Only success is overridden here; failures are left to
                            // JsonResponseCallback's default handling.
                            api.jsonReceiver(myNum, finalPayload).enqueue(
                                    new JsonResponseCallback(PayDataActivity.this, mProgressDialog) {
                                        @Override
                                        protected void onTransactionSuccess(JsonResponse res) {

                                            // The history entry stores the server's status message
                                            // with the current time, formatted as day-month-year
                                            // and 12-hour clock.
                                            DBHand hnd = new DBHand(PayDataActivity.this);
                                            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                            String date = df.format(Calendar.getInstance().getTime());
                                            hnd.addTransaction(new Transactions("Data Topup", date, res.getStatusMessage()));

                                            // The favourite is saved only after the purchase
                                            // succeeds, under the name typed in txtCheck.
                                            if (chkFaves.isChecked()) {
                                                Faves.create(getApplicationContext(), new Faves.Create.DATA(
                                                        myNum, merchAlias, phoneNumber, txtCheck.getText().toString()
                                                ));
                                            }
                                            new AlertDialog.Builder(PayDataActivity.this)
                                                    .setMessage(res.getStatusMessage())
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            //go to pay saved billers
                                                            Intent intentBack = new Intent(PayDataActivity.this, PayBillsActivity.class);
                                                            // finish removes this screen, so Back from the
                                                            // billers screen does not return to the completed
                                                            // form.
                                                            startActivity(intentBack);
                                                            finish();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                        }
                    })
                    .show();
        }
    }

}
