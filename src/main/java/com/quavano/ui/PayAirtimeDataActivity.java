/*
 * Lets a user buy a data bundle for a phone number from one of their stored accounts. onCreate
 * wires the views and fills the plan spinner by asking the server for the biller's plans through
 * retrieveAmount. onResume rebuilds the account spinner from stored preferences and sends the user
 * to login once the application's timer has finished. Picking a plan sets the amount and product
 * ID that Send later puts into the purchase payload, together with the chosen account, PIN and
 * recipient number. A successful purchase is logged to the local database, optionally saved as a
 * favorite, and ends on PayBillsActivity.
 */
package com.quavano.ui;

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

public class PayAirtimeDataActivity extends AppCompatActivity {

    EditText pinField, amtTV, phoneNumberField;
    CheckBox chkFaves;
    Spinner accountSpinner;
    Spinner dataSpinner;
    ArrayAdapter accountAdapter;
    EditText txtCheck;
    ProgressDialog mProgressDialog;
    /**
     * Stays null until the plan list arrives, which is why the plan spinner's listener checks it
     * before reading an item.
     */
    ArrayAdapter<DataPlans> amountAdapter;
    /**
     * Request code for the contact picker; onActivityResult only reads results that carry it.
     */
    final int PICK_CONTACT = 1000;

    public Unity getApp() {
        return (Unity) getApplication();
    }

    //If touches the screen reset
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch is reported to the application object and its timer-finished flag is
        // cleared, so onResume finds the flag set only if nothing cleared it after the timer
        // finished.
        getApp().touch();
        getApp().setTimerFinished(false);
    }


    protected void onResume() {
        super.onResume();
        // When the timer has finished, the stored app token is removed and Login starts with
        // NEW_TASK and CLEAR_TASK, which drops this activity and the rest of the task; the flag is
        // cleared first so the next resume does not repeat this.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent in = new Intent(this, Login.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
        }

        // The position is read before the list is cleared so the choice can be restored; it is -1
        // when nothing is selected.
        int selected = accountSpinner.getSelectedItemPosition();
        myAccounts.clear();
        // Accounts are stored as a count under "accSize" and one entry per index under "acc0",
        // "acc1" and so on; with a count of 2 the list becomes the values of acc0 and acc1.
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++) {
            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }
        // The earlier choice is kept on resume while that account still exists.
        accountAdapter.notifyDataSetChanged();
        // For example, a saved position of 3 with only 2 accounts, or -1, falls back to the first
        // account.
        accountSpinner.setSelection(selected >= 0 && selected < size ? selected : 0);
    }

    CheckBox self;
    /**
     * Account alias: set from the first stored account for the plan query, then replaced with the
     * spinner's choice in Send.
     */
    String alias;
    String image, response;


    /**
     * Recipient number in international form, set in Send and read again when a favorite is saved.
     */
    String phoneNumber;
    String amount;
    String network;
    String merch;
    String merchAlias;
    /**
     * Product ID of the selected plan; it stays null until a plan is selected and is sent as it is
     * in the purchase payload.
     */
    String productID;

    /**
     * Backs accountAdapter directly; onResume clears and refills it in place, so the adapter must
     * be notified after each change.
     */
    List<String> myAccounts = new ArrayList<String>();
    /**
     * Set by the injection in onCreate; it must be in place before retrieveAmount sends the plan
     * query.
     */
    @Inject
    Api api;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_data);
        // Injection runs before anything uses api, since retrieveAmount at the end of onCreate
        // sends its request through it.
        DaggerUtil.getApiComponent("https://www.etranzact.net/MobileGate/").inject(this);

        //Use the toolbar as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));

        //Return to previous activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayAirtimeDataActivity.this.onBackPressed();
            }
        });

        Intent i = getIntent();
        // Both extras are required: merch is compared with equalsIgnoreCase below and merchAlias
        // builds the plan key, so a missing extra throws NullPointerException.
        merch = i.getStringExtra("BillerName");
        merchAlias = i.getStringExtra("BillerAlias");

        TextView lblDataDistro = (TextView) findViewById(R.id.lblDataDistro);
        lblDataDistro.setText(merch);

        ImageView imgDistro = (ImageView) findViewById(R.id.imgDistro);
        // The logo is chosen by a case-insensitive match on the biller name; any other name keeps
        // whatever image the layout sets.
        if (merch.equalsIgnoreCase("MTN DATA BUNDLE")) {
            imgDistro.setImageResource(R.drawable.mtn_selected);
        } else if (merch.equalsIgnoreCase("GLO DATA BUNDLE")) {
            imgDistro.setImageResource(R.drawable.glo_selected);
        } else if (merch.equalsIgnoreCase("9MOBILE DATA BUNDLE")) {
            imgDistro.setImageResource(R.drawable.etisalat_selected);
        } else if (merch.equalsIgnoreCase("AIRTEL DATA BUNDLE")) {
            imgDistro.setImageResource(R.drawable.airtel_selected);
        }

        self = (CheckBox) findViewById(R.id.selfCheck);
        pinField = (EditText) findViewById(R.id.user_topup_pin);

        phoneNumberField = (EditText) findViewById(R.id.topup_mobile_number);
        txtCheck = (EditText) findViewById(R.id.txtCheck);
        chkFaves = (CheckBox) findViewById(R.id.chkFaves);

        amtTV = (EditText) findViewById(R.id.topup_amount);
        // The field is display-only and shows the chosen plan's amount; Send removes any commas
        // from its text before the amount is sent.
        amtTV.addTextChangedListener(new NumberTextWatcher(amtTV));
        amtTV.setEnabled(false);

        dataSpinner = (Spinner) findViewById(R.id.spnData);
        dataSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is null until the plans arrive; once it is set, each selection
                // copies the plan's amount into the field and remembers its product ID.
                if (amountAdapter != null) {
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
        // Because the adapter wraps myAccounts itself, the entries onResume adds show up once
        // notifyDataSetChanged is called.
        accountAdapter = new ArrayAdapter<String>(PayAirtimeDataActivity.this,
                R.layout.spinner_center_item, myAccounts);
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
                // The picker is limited to phone entries, so the returned URI points at a row with
                // a phone number column.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }

        });

        self.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box fills in the user's stored number; unchecking clears the field,
                // which also wipes any number typed or picked before.
                if (self.isChecked()) {
                    phoneNumberField.setText(Util.retriveStringData(PayAirtimeDataActivity.this, "phonenumber"));
                } else {
                    phoneNumberField.setText("");
                }
            }
        });
        // Plan loading starts only after every view and the injected api are ready, since the
        // callback writes into dataSpinner.
        retrieveAmount();
    }

    private void retrieveAmount() {
        // The query always uses the first stored account, not the spinner's selection; the account
        // number is the alias minus its first six characters, so "ABCDEF0123" gives "0123", and an
        // alias shorter than six characters throws.
        alias = Util.retriveStringData(this, "acc0");
        String myAcc = alias.substring(6);
        String myNum = Util.retriveStringData(this, "phonenumber");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
        // The user cannot dismiss the dialog; it is handed to the callback, and retry shows it
        // again when it is no longer showing.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        BillQueryPayload payload = new BillQueryPayload(alias, myAcc, myNum, merchAlias, null);
        api.jsonReceiver(myNum, payload.toUrlRsaPayload()).enqueue(new JsonResponseCallback(this, mProgressDialog) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                String s = res.getStatusMessage();
                // The status message wraps JSON with HTML-escaped quotes. The text from the first
                // '{' to the last '}' is kept and "&quot;" is turned back into '"'. If there is no
                // brace, substring throws.
                s = s.substring(s.indexOf('{'), s.lastIndexOf('}') + 1).replace("&quot;", "\"");
                // Plans are looked up under the biller alias, trimmed and lower-cased, plus
                // "-dataplans"; an alias of " Foo " gives the key "foo-dataplans".
                String key = merchAlias.trim().toLowerCase() + "-dataplans";
                JsonArray array = new JsonParser().parse(s).getAsJsonObject().getAsJsonArray(key);
                // A reply without that key ends the screen once the user confirms, since nothing
                // can be bought without plans.
                if (array == null) {
                    new AlertDialog.Builder(context)
                            .setTitle("Couldn't load data plans")
                            .setCancelable(false)
                            .setMessage("No data plans were found for this biller")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PayAirtimeDataActivity.this.finish();
                                }
                            }).show();
                    return;
                }
                // Each array element becomes a DataPlans shown through its toString; selecting
                // index 0 hands the first plan's amount and product ID to the listener set in
                // onCreate.
                DataPlans[] list = new Gson().fromJson(array, DataPlans[].class);

                amountAdapter = new ArrayAdapter<DataPlans>(PayAirtimeDataActivity.this, R.layout.spinner_center_item, list);
                amountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
                dataSpinner.setAdapter(amountAdapter);
                dataSpinner.setSelection(0);
            }

            // Overridden without calling super, so this dialog replaces the base handling; Retry
            // resends the same request and Cancel closes the screen.
            @Override
            @SuppressLint("MissingSuperCall")
            protected void onTransactionFailure(final Call<JsonResponse> call, JsonResponse res) {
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
                                PayAirtimeDataActivity.this.finish();
                            }
                        }).show();
            }

            // Offers the same choice as a server failure, but with a fixed connection message
            // since there is no server reply to show.
            @Override
            @SuppressLint("MissingSuperCall")
            protected void onNetworkFailure(final Call<JsonResponse> call, Throwable t) {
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
                                PayAirtimeDataActivity.this.finish();
                            }
                        }).show();
            }

            // A Retrofit Call can be executed only once, so a clone is enqueued with this same
            // callback; the progress dialog is shown again first if it was closed.
            private void retry(Call<JsonResponse> call) {
                if (pd != null && !pd.isShowing())
                    pd.show();
                call.clone().enqueue(this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                // Only a successful pick is read; the first row of the returned phone entry
                // supplies the number, which is converted to international form before it fills
                // the field.
                if (resultCode == RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] projection = {
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
                    };
                    Cursor c = getContentResolver().query(contactData, projection, null, null, null);
                    if (c != null) {
                        c.moveToFirst();
                        int phoneNumberIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNumber = c.getString(phoneNumberIdx);
                        this.phoneNumberField.setText(Util.internationalizeNumber(phoneNumber));
                        c.close();
                    }
                }
                break;
        }
    }

    //Ensure all fields entered
    public boolean validateInputFields() {
        // Only the recipient number and PIN are checked here; the amount comes from the plan
        // spinner, and Send checks the account later.
        boolean verified = true;

        if (TextUtils.isEmpty(phoneNumberField.getText()) ||
                TextUtils.isEmpty(pinField.getText())) {
            verified = false;
        }
        return verified;
    }

    //Confirmation Message
    public String composeConfirmationMessage(String phoneNumber, String amount, String alias) {
        //Add user data to confirmation string
        return "Receiver's Mobile No - " + phoneNumber + "\nAmount -  " + amount + "\nAccount To Use - " + alias;
    }


    /**
     * Checks run in order: required fields, then a favorite name when saving a favorite, then a
     * PIN of exactly four characters, so "12345" and "123" are both rejected. Nothing is sent
     * until the user confirms the dialog.
     */
    public void Send() {
        hideKeyboard();
        //Get user data
        final String pin  =   pinField.getText().toString();

        //Ensure all fields have been entered
        if(!validateInputFields()){
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), PayAirtimeDataActivity.this);

            //Ensure a favorite name is given if saving as favorite
        }else if (chkFaves.isChecked() && TextUtils.isEmpty(txtCheck.getText())) {
            //ask for a favorite name
            AlertHelper.Alert("Please enter a name to save this favorite as."  , PayAirtimeDataActivity.this);

            //Ensure a valid pin was entered
        }else if(pin.length() != 4 || pin == null || pin.equals("")){
            AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", PayAirtimeDataActivity.this);
        } else {
            // Commas are stripped only for the request: "1,500" is sent as "1500", while the
            // confirmation still shows "1,500".
            String newamount = amtTV.getText().toString();
            final String amount = newamount.replace(",", "");
            final String myNum = Util.retriveStringData(PayAirtimeDataActivity.this,"phonenumber");
            // getSelectedItem is null when the account list is empty, so the method stops here
            // before substring is called.
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayAirtimeDataActivity.this);
                return;
            }
            // Overwrites the alias set by retrieveAmount so the purchase uses the chosen account;
            // myAcc again drops its first six characters.
            alias = accountSpinner.getSelectedItem().toString();
            final String myAcc = alias.substring(6);
            phoneNumber = Util.internationalizeNumber(phoneNumberField.getText().toString());

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(phoneNumber, newamount, alias))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The payload is built only on OK, from values captured when Send ran;
                            // productID is read from the field at this moment.
                            DataPayload payload = new DataPayload(alias, myAcc, myNum, pin, amount, phoneNumber, merchAlias, productID);
                            String finalPayload = payload.toUrlRsaPayload();
                            mProgressDialog = new ProgressDialog(PayAirtimeDataActivity.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            // Only success is overridden here, so failures are left to
                            // JsonResponseCallback's own handling.
                            api.jsonReceiver(myNum, finalPayload).enqueue(new JsonResponseCallback(PayAirtimeDataActivity.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {

                                    /* Save local transaction */
                                    DBHand hnd = new DBHand(PayAirtimeDataActivity.this);
                                    // The record time is formatted as day-month-year with a
                                    // 12-hour clock and an AM/PM marker, and the server's status
                                    // message is stored as the record text.
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());
                                    hnd.addTransaction(new Transactions("Data Topup", date, res.getStatusMessage()));

                                    // The favorite is saved only after a successful purchase, with
                                    // the user's number, the biller alias, the recipient and the
                                    // name typed at that moment.
                                    if (chkFaves.isChecked()) {
                                        Faves.create(getApplicationContext(), new Faves.Create.DATA(myNum, merchAlias, phoneNumber, txtCheck.getText().toString()));
                                    }

                                    new AlertDialog.Builder(PayAirtimeDataActivity.this)
                                            .setMessage(res.getStatusMessage())
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // OK opens PayBillsActivity and finishes this
                                                    // screen, so Back does not lead to the completed
                                                    // purchase form.
                                                    Intent intentBack = new Intent(PayAirtimeDataActivity.this, PayBillsActivity.class);
                                                    startActivity(intentBack);
                                                    PayAirtimeDataActivity.this.finish();
                                                }
                                            }).show();
                                }
                            });
                        }
                    }).show();
        }
    }

    private void hideKeyboard() {
        // The soft keyboard is hidden through the focused view's window token; when no view has
        // focus, nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
