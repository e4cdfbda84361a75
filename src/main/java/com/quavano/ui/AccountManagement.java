/*
 * Lists the user's linked accounts and lets them add or delete accounts. The list lives in stored
 * strings: "accSize" holds the count and "acc0" to "acc(n-1)" hold the aliases. The list is read
 * into values on create, and again when AddAccount returns RESULT_OK. A long-press on any row
 * except the first asks for confirmation, then for a four-character pin, and sends a delete
 * request through Api.messageReceiver. Every server reply is logged as a "Delete Account"
 * transaction. Only a reply containing one of the success phrases removes the row and rewrites the
 * stored list.
 */
package com.quavano.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.DisableButtonOnCountTextWatcher;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.DeleteAccountMessageReceiverPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AccountManagement extends AppCompatActivity
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    /**
     * Backed directly by values, so changes to values show only after notifyDataSetChanged.
     */
    ArrayAdapter<String> adapter;
    ArrayList<String> values = new ArrayList<>();
    ListView listView;
    /**
     * Built in onCreate and used by doDelete for the delete request.
     */
    Api api;
    ImageView imageNav;
    public Unity getApp() {
        return (Unity) getApplication();
    }

    /**
     * Any touch or key press restarts the shared idle timer and marks it as not expired.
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
        // Timeout path: reset the timer, drop the stored app token, and start Login with NEW_TASK
        // | CLEAR_TASK, so the old task is cleared and Back cannot return here.
        if(getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this,"apptoken");

            Intent loginIntent = new Intent(this,Login.class);
            loginIntent.setFlags( loginIntent.FLAG_ACTIVITY_NEW_TASK | loginIntent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);



        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // requests carry the pin payload, so their contents are not logged
        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logger)
                .build();
        // Retrofit tries converter factories in the order they are registered, so
        // StringConverterFactory gets each type before Gson does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://gateway.example/MobileGate/"))
                .client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);




        Toolbar localToolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(localToolbar);
        // The title is cleared so the toolbar shows only its icons.
        getSupportActionBar().setTitle(null);
        localToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        localToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramView)
            {
                onBackPressed();
            }
        });


        imageNav = (ImageView) findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intentNav = new Intent(AccountManagement.this, NavigationActivity.class);
                startActivity(intentNav);

            }
        });


        findViewById(R.id.add_account).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Request code 10 is matched in onActivityResult to reload the list after an
                // account is added.
                startActivityForResult(new Intent(AccountManagement.this,AddAccount.class), 10);
            }
        });

        // parseInt throws if the stored count is not a decimal integer. A count of 0 leaves the
        // list empty.
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j = 0; j < size; j++){
            values.add(Util.retriveStringData(AccountManagement.this,"acc" + j));
        }
        listView = (ListView) findViewById(R.id.list);

        // The header is added as not selectable. Adapter positions are therefore shifted by the
        // header count, and the header row reports isEnabled false.
        View header = LayoutInflater.from(this).inflate(R.layout.list_header, listView, false);
        if (listView != null) {

            listView.addHeaderView(header, null, false);

            adapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.text, values);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
        }
    }

    /**
     * Rebuilds values from storage in place rather than replacing the list, so the adapter keeps
     * pointing at the same object.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if((requestCode == 10) && (resultCode == RESULT_OK)){

            values.clear();
            int size =  Integer.parseInt(Util.retriveStringData(AccountManagement.this, "accSize"));
            for (int j = 0; j < size; j++){
                values.add(Util.retriveStringData(AccountManagement.this,"acc" + j));
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Taps do nothing; only a long-press acts on a row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Returns true only for enabled, non-header rows, which stops the long-press from also firing
     * as a click. The row's list position is passed on, and showDDialog subtracts the header count
     * from it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        boolean consumed = false;
        if (listView.getAdapter().isEnabled(position)) {
            int headerViewer = listView.getHeaderViewsCount();
            // With one header, list position 1 is data index 0, the first stored account ("acc0"),
            // which cannot be deleted. Position 2 maps to index 1 and can be deleted.
            if (position - headerViewer == 0){

                Toast.makeText(AccountManagement.this, "Cannot delete the original account.", Toast.LENGTH_SHORT).show();

            } else {
                new AlertDialog.Builder(this)
                        .setTitle("Delete Account")
                        .setMessage("Are you sure you want to delete this account")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDDialog(position);


                            }
                        })
                        .show();
            }
            consumed = true;
        }
        return consumed;
    }

    /**
     * The positive button is given a null listener here, and its real click handler is attached in
     * onShow. Buttons exist only after the dialog is shown, and a handler set directly on the
     * button stops the automatic dismiss. The dialog therefore closes only when the handler calls
     * dismiss.
     */
    private void showDDialog(final int position){
        final AlertDialog d = new AlertDialog.Builder(this)
                .setTitle("Please enter your pin")
                .setCancelable(true)
                .setView(LayoutInflater.from(this)
                        .inflate(R.layout.custom_input_dialog, null))
                .setPositiveButton("Ok",null)
                .setNegativeButton("Cancel", null)
                .create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                final Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
                final EditText pinField =  (EditText) d.findViewById(R.id.user__pin);
                final TextView pinLabel = (TextView) d.findViewById(R.id.label);
                // Converts the list position to an index into values, for example position 3 with
                // one header gives index 2.
                final int actualDataPosition = position - listView.getHeaderViewsCount();

                String text = "Enter your pin to delete this account: " + values.get(actualDataPosition);
                pinLabel.setText(text);


                //keep the button disabled until 4 characters are entered
                pinField.addTextChangedListener(new DisableButtonOnCountTextWatcher(positiveButton, 4));
                //disable button action initially
                positiveButton.setEnabled(false);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.hideKeyboard(AccountManagement.this,positiveButton);

                        String enteredPin = pinField.getText().toString();

                        // The pin is read when the button is pressed, and the dialog is dismissed
                        // right after the request is queued.
                        doDelete(actualDataPosition,enteredPin);
                        d.dismiss();
                    }
                });


            }
        });
        // Both the dismiss and cancel paths hide the soft keyboard, so it does not stay open after
        // the dialog closes.
        d.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
                Util.hideKeyboard(AccountManagement.this,positiveButton);
            }
        });

        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
                Util.hideKeyboard(AccountManagement.this,positiveButton);
            }
        });

        d.show();

    }

    /**
     * position here is already an index into values, not a list position. The account number is
     * the alias minus its first six characters; for example, "ABCDEF1234" gives "1234". An alias
     * shorter than six characters throws StringIndexOutOfBoundsException.
     */
    private void doDelete(final int position, String pin){
        String alias = values.get(position);
        String myNum = Util.retriveStringData(this, "phonenumber");
        String myAcc = alias.substring(6);
        DeleteAccountMessageReceiverPayload payload = new DeleteAccountMessageReceiverPayload(alias,myAcc,pin,myNum);
        String finalPayload= payload.toUrlRsaPayload();
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.progress_dialog_loading));
        // The spinner cannot be dismissed by the user, so it blocks the screen until one of the
        // callbacks closes it.
        pd.setCancelable(false);
        pd.show();

        api.messageReceiver(finalPayload).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(pd.isShowing()){pd.dismiss();}

                String message = response.body();
                if (!response.isSuccessful()) {
                    try {
                        message = response.errorBody().string();
                    } catch (IOException ex) {
                        message = response.message();
                    }
                }

                //Save to DB
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                String date = df.format(Calendar.getInstance().getTime());
                DBHand hnd = new DBHand(AccountManagement.this);
                // The reply is logged whatever its outcome, stamped with the local time in
                // "dd-MM-yyyy h:mm a" form.
                hnd.addTransaction(new Transactions("Delete Account", date, message));


                // The OK button always returns RESULT_OK and closes this screen, whether or not
                // the delete succeeded.
                new AlertDialog.Builder(AccountManagement.this)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();


                // Success is decided only by these substrings in the reply text, and the check is
                // case-sensitive.
                if (response.isSuccessful() && message != null && (message.contains("Congrats") || message.contains("Trannsaction ok") || message.contains("deleted"))) {

                    values.remove(position);
                    int size = values.size();

                    // Rewrites the count and then every remaining slot from index 0. For example,
                    // with 3 accounts, deleting index 1 saves accSize=2 and rewrites acc0 and
                    // acc1. The old acc2 entry stays in storage but is never read, because reads
                    // stop at accSize.
                    Util.SaveStringData(AccountManagement.this, "accSize", String.valueOf(size));
                    for (int i = 0; i < size; i++) {
                        Util.SaveStringData(AccountManagement.this, "acc" + i, values.get(i));
                    }


                    adapter.notifyDataSetChanged();

                }






            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure leaves the list and storage unchanged and shows the
                // exception's message to the user.
                if(pd.isShowing()){pd.dismiss();}
                t.printStackTrace();

                new AlertDialog.Builder(AccountManagement.this)
                        .setTitle("Connection Error")
                        .setMessage("Please check your internet connection and try again.\nError: " + t.getLocalizedMessage())
                        .setPositiveButton("OK", null)
                        .show();
            }
        });

    }
    /**
     * Shows the status message of a JSON reply. Its OK button does nothing beyond the dialog's
     * default dismiss.
     */
    private void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(AccountManagement.this)
                .setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
