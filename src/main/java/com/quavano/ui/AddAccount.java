/*
 * A screen where the user adds a bank account number and a four-digit pin to a locally stored list
 * of at most four accounts. Send checks the fields, the stored count and duplicates, then posts a
 * payload through the injected Api. Each reply is logged through DBHand. A success reply updates
 * the count and the entries, broadcasts a local event and finishes with RESULT_OK. The app-wide
 * idle timer is reset on each touch and checked on resume, which sends the user to Login once it
 * has run out. Two AsyncTask classes offer a separate path: CheckAccountAsyncTask parses an XML
 * responseCode and, on "0", calls sendFinal, which runs AddAccountAsyncTask on finalUrl.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.payloads.AddAccountMessageReceiverPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.MethodsStore;
import com.quavano.ui.util.PayloadGenerator;
import com.quavano.ui.util.Util;

import java.io.StringBufferInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.inject.Inject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAccount extends AppCompatActivity {
    /**
     * response is shared by the async tasks: it first holds the raw reply, and
     * CheckAccountAsyncTask may overwrite it with the parsed responseCode.
     */
    String finalUrl, response, userAccountType,pin;
    String[] accountTypeSelectedValues;
    /**
     * AddAccountAsyncTask uses this as the index of the next stored entry; nothing in this class
     * changes it from 0.
     */
    int accountCount = 0;
    EditText accountNumberTextfield, pinTextField;
    MethodsStore theStore;
    Spinner accountTypeSpinner;
    ProgressDialog mProgressDialog;
    Button submitButton;
    ImageView imageNav;
    String userAccountNumber;
    private String alias;
    private String account;
    /**
     * Stays null until the injection call in onCreate runs, so Send must not be reached before
     * onCreate.
     */
    @Inject
    Api api;

    PayloadGenerator generator;



    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Every touch marks the app as active and clears the finished flag, so the timeout only takes
     * effect after a stretch with no interaction.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    protected void onResume() {
        super.onResume();

        // If the idle timer ran out while the screen was away, the stored apptoken is removed and
        // Login starts in a cleared task, so Back cannot return here; the timer is reset first so
        // the flag does not fire again on the next resume.
        if (getApp().isTimerFinished()) {

            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            startActivity(loginIntent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        DaggerUtil.getApiComponent("https://gateway.example/MobileGate/").inject(this);


        Toolbar toolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountNumberTextfield = (EditText) findViewById(R.id.account_number);
        pinTextField = (EditText) findViewById(R.id.user_pin);
        submitButton = (Button) findViewById(R.id.submit_AddAccount);
        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(AddAccount.this, NavigationActivity.class);
                startActivity(intentNav);

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        // This is the default result; it changes to RESULT_OK only when a success dialog is
        // confirmed.
        setResult(RESULT_CANCELED);
    }

    public void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Checks run in this order: empty fields, account length, stored account count, pin length,
     * duplicates. The network call is made only when all of them pass.
     */
    public void Send() {
        hideKeyboard();
        pin = pinTextField.getText().toString();
        account = accountNumberTextfield.getText().toString();

      if (!validateInputFields()) {
          AlertHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        }

        else if(account.length()!=10){
          AlertHelper.Alert("Account number can not be less than ten digits", this);
      }

      else {
          // accSize must hold a decimal string; a missing or non-numeric value makes parseInt
          // throw.
          int accCnt = Integer.parseInt(Util.retriveStringData(this, "accSize"));
          // A count of 0 to 3 allows one more account, so the stored entries never go past acc3.
          if (accCnt < 4) {


              if(pin.length()==4 && pin!=null && !pin.equals("")) {

                  // Each stored entry is "UNITY-" followed by the number; substring(6) removes
                  // that six-character prefix, e.g. "UNITY-0123456789" becomes "0123456789", which
                  // is then compared with the typed number.
                  for (int i = 0; i < accCnt; i++) {
                      String tempAcc = Util.retriveStringData(this, "acc" + i);
                      tempAcc = tempAcc.substring(6);
                      if (tempAcc.equals(account)) {
                          new AlertDialog.Builder(this)
                                  .setMessage("This user account already exists.")
                                  .setPositiveButton("OK", null).show();
                          return;
                      }
                  }

                  String myNum = Util.retriveStringData(this, "phonenumber");

                  // This uses the same prefix format as the stored entries, which the duplicate
                  // check above relies on.
                  alias = "UNITY-"+account;
                  AddAccountMessageReceiverPayload payload = new AddAccountMessageReceiverPayload(alias,account,pin, myNum);
                  String finalPayload = payload.toUrlRsaPayload();
                  mProgressDialog = new ProgressDialog(this);
                  mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                  // The dialog cannot be cancelled, which blocks a second submit while the request
                  // is in flight.
                  mProgressDialog.setCancelable(false);
                  mProgressDialog.show();
                  // Retrofit calls both callback methods on the main thread on Android, so they
                  // can touch dialogs and views directly.
                  api.messageReceiver(finalPayload).enqueue(new Callback<String>() {
                      @Override
                      public void onResponse(Call<String> call, Response<String> response) {
                          if (mProgressDialog.isShowing()) {
                              mProgressDialog.dismiss();
                          }

                          // The timestamp uses day-month-year with 12-hour time and an AM/PM
                          // marker.
                          DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                          String date = df.format(Calendar.getInstance().getTime());

                          DBHand hnd = new DBHand(AddAccount.this);
                          // Every reply, success or not, is logged as an "Add Account" transaction
                          // with the raw body.
                          hnd.addTransaction(new Transactions("Add Account", date, response.body()));

                          String message = response.body();
                          // Success is decided by substring matching on the body. A null body
                          // counts as failure, and any one of the three phrases counts as success.
                          final boolean added = message != null && (message.contains("Congrats") || message.contains("Trannsaction ok") || message.contains("successfully"));
                          if (added) {
                              //account added succesfully
                              Util.SaveStringData(AddAccount.this, "accSize", String.valueOf(accCnt + 1));
                              Util.SaveStringData(AddAccount.this, "acc" + (accCnt), "UNITY-" + account);
                              // Other screens in the same process that listen for this action can
                              // reload the account list.
                              sendAddAccountBroadcast();
                          }
                          new AlertDialog.Builder(AddAccount.this)
                                  .setMessage(response.body())
                                  .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          // Only a success closes the screen with RESULT_OK.
                                          // Otherwise the dialog just closes and the user stays on
                                          // the form to try again.
                                          if (added) {
                                              setResult(RESULT_OK);
                                              finish();
                                          }
                                      }
                                  }).show();

                      }

                      @Override
                      public void onFailure(Call<String> call, Throwable t) {
                          // On a network failure nothing is stored and no transaction is logged;
                          // only the error dialog is shown.
                          if (mProgressDialog.isShowing()) {
                              mProgressDialog.dismiss();
                          }
                          t.printStackTrace();
                          new AlertDialog.Builder(AddAccount.this)
                                  .setTitle("Connection Error")
                                  .setMessage("Please check your internet connection and try again.\n" +
                                          "Error: " + t.getLocalizedMessage())
                                  .setPositiveButton("OK", null).show();
                      }
                  });


              }
              else{
                  // Only the length is checked, so four non-digit characters would pass this test.
                  AlertHelper.Alert("Please specify a valid pin.\nPin must be 4 digits", this);
              }
          }

          else {
              AlertHelper.Alert("You have exceeded the number of accounts to add", this);

          }
      }


    }

    /**
     * Receivers must register for this exact action string with LocalBroadcastManager to get the
     * event.
     */
    private void sendAddAccountBroadcast() {
        Intent intent = new Intent("com.velsalin.android.ACTION_NEW_ACCOUNT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shows the reply's status message, and on OK sets RESULT_OK and closes the screen.
     */
    private void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(AddAccount.this)
                .setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }


    /**
     * Returns true only when both fields are non-empty; whitespace alone counts as non-empty.
     */
    public boolean validateInputFields() {
        boolean verifed = true;

        if (TextUtils.isEmpty(accountNumberTextfield.getText()) || TextUtils.isEmpty(pinTextField.getText()) ) {
            verifed = false;
        }

        return verifed;
    }


    /**
     * Runs AddAccountAsyncTask, which reads finalUrl, so finalUrl must be set before this is
     * called.
     */
    public void sendFinal() {
        new AddAccountAsyncTask().execute();
    }

    /**
     * E.g. "0123456789" gives "Account Number: 0123456789".
     */
    public String composeConfirmationMessage(String accountToAdd) {
        String  accountCatchCall = "Account Number: " + accountToAdd;

        return accountCatchCall;
    }


    /**
     * Fetches finalUrl off the main thread. The reply is logged, and when the user confirms the
     * dialog, the entry may be stored under the accountCount and userAccountNumber fields.
     */
    private class AddAccountAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... urls) {
            return Util.runUrl(finalUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(AddAccount.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(final String s) {
            // The reply is kept in the shared field because the OK listener below reads it later.
            response = s;
            super.onPostExecute(s);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
            String date = df.format(Calendar.getInstance().getTime());

            DBHand hnd = new DBHand(AddAccount.this);
            hnd.addTransaction(new Transactions("Add Account",date,response));

            new AlertDialog.Builder(AddAccount.this)
                    .setMessage(s)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The match ignores case. On success the count and the new
                                    // entry are written from the fields, not from the stored
                                    // accSize.
                                    if (response.toLowerCase().contains("congrats") || response.toLowerCase().contains("success")) {
                                        Util.SaveStringData(AddAccount.this, "accSize", String.valueOf(accountCount + 1));
                                        Util.SaveStringData(AddAccount.this, "acc" + accountCount, "UNITY-" + userAccountNumber);
                                    }
                                    // The screen closes whether or not the account was added.
                                    onBackPressed();
                                }
                            }
                    ).show();


        }
    }

    /**
     * Checks whether an alias, passed as the first argument, is linked to the stored phone number.
     * The alias and the number are placed in an XML xmlinfo query value.
     */
    private class CheckAccountAsyncTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... urls) {
            String FinalUrl = "http://gateway.example/3DApp/" +
                    "invoke.jsp?providerid=HeritageVerifyClient&clientid=HeritageVerifyClient001" +
                    "&xmlinfo=<Request><clientID>HeritageVerifyClient001</clientID><providerID>HeritageVerifyClient" +
                    "</providerID><providerName>HeritageVerifyClient</providerName><alias>" + urls[0] + "</alias>" +
                    "<otherInfo>" + Util.retriveStringData(AddAccount.this, "phonenumber") + "</otherInfo>" +
                    "</Request>";

            return Util.runUrl(FinalUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(AddAccount.this);
            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            response = s;
            super.onPostExecute(s);
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }


            // Looks for the first Response element and replaces response with the text of its
            // responseCode child.
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                        .newInstance();
                // Do not expand entity references from the server response
                dbFactory.setExpandEntityReferences(false);
                DocumentBuilder dbBuilder;
                dbBuilder = dbFactory.newDocumentBuilder();
                Document doc = dbBuilder.parse(new StringBufferInputStream(
                        response));
                doc.getDocumentElement().normalize();

                Node nNode = doc.getElementsByTagName(
                        "com.velsalin.app3d.core.Response").item(0);

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;

                    response = eElement.getElementsByTagName("responseCode")
                            .item(0).getTextContent();
                }

            } catch (Exception e) {
                // On a parse failure response still holds the raw body. The check below then runs
                // anyway, so the not-linked dialog can appear as well.
                new AlertDialog.Builder(AddAccount.this)
                        .setMessage("Account verification error")
                        .setPositiveButton("OK", null).show();
            }

            // A code of "0" means the account is linked and the add request goes ahead; any other
            // value shows the not-linked message.
            if (response.trim().equals("0")) {
                sendFinal();
            } else {
                new AlertDialog.Builder(AddAccount.this)
                        .setMessage("The account number you are trying to add is not linked to your registered phone number.")
                        .setPositiveButton("OK", null).show();


            }
        }


    }
}
