/*
 * Shows the wallet user's saved favorite transactions from a remote API and lets the user send,
 * rename or delete each one, while also handling logout and the app-wide inactivity timeout.
 * onCreate injects the Api, sets up the toolbar, the logout dialog and the list, then posts a
 * GetFav request built from the stored phone number. The adapter created from that response
 * reports row taps back through onWalletSavedFaveAction. Successful edits and deletes call
 * updateData, which fetches the whole list again and notifies the adapter only at the affected
 * position. mAdapter is shared by both fetches; edit and delete are reached only through the
 * adapter, so it is already set when updateData runs.
 */
package com.quavano.ui.unitywallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavano.ui.DaggerUtil;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.adapter.WalletSavedTransAdapter;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.onWalletSavedFaveActionListener;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.retrofit.walletfave.WalletSavedFave;
import com.quavano.ui.ui.DividerItemDecoration;
import com.quavano.ui.util.Util;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletSavedTransaction extends AppCompatActivity implements onWalletSavedFaveActionListener {

    ImageView imageLogout;
    /**
     * This is a field so the Cancel button listener can reach the dialog created in the same click
     * handler. Each logout tap replaces it.
     */
    CustomDialog dialog = null;

    /**
     * Casts the application to Unity, which holds the shared inactivity timer used by
     * onUserInteraction and onResume.
     */
    public Unity getApp()
    {
        return (Unity)this.getApplication();
    }

    /**
     * Every touch restarts the shared timer and clears its finished flag, so an active user is
     * never sent back to Login by onResume.
     */
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // If the timer ran out while the screen was away, the timer is reset first so the next
        // resume does not repeat this. The stored apptoken is then dropped, and Login is opened in
        // a cleared task, which also removes this activity.
        if(getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginintent = new Intent(this, Login.class);
            loginintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginintent);
        }
    }
    RecyclerView rclSaveTransaction;
    ProgressDialog mProgressDialog;
    @Inject Api api;
    private WalletSavedTransAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_saved_transaction);
        Toolbar customtoolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(customtoolbar);
        getSupportActionBar().setTitle(null);
        customtoolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        customtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Builds the Api component for the gateway base URL and fills the @Inject api field. This
        // must run before the GetFav request further down, which uses api.
        DaggerUtil.getApiComponent("https://payments.example/MobileGate/").inject(this);
        imageLogout = (ImageView)findViewById(R.id.imgNavIcon1);


        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are built in code and handed to CustomDialog. The dialog field is
                // assigned before show(), so the Cancel listener always finds the current dialog
                // when tapped.
                Button butOK = new Button(WalletSavedTransaction.this);
                butOK.setText(getResources().getString(android.R.string.ok));

                butOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Logging out marks the status, removes the stored apptoken and clears the
                        // task stack.
                        Util.SaveStringData(WalletSavedTransaction.this, "loginStatus", "loggedOut");
                        Util.removeStringData(WalletSavedTransaction.this, "apptoken");
                        Intent intent = new Intent(WalletSavedTransaction.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                Button butCancel = new Button(WalletSavedTransaction.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));

                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });


                dialog = new CustomDialog(WalletSavedTransaction.this,"Unity Wallet",
                        getResources().getString(R.string.app_logout_msg),
                        butOK, butCancel, null);
                dialog.show();


            }
        });

        rclSaveTransaction = (RecyclerView) findViewById(R.id.my_recycler_view);
        rclSaveTransaction.addItemDecoration(new DividerItemDecoration(this,null));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(true);
        rclSaveTransaction.setItemAnimator(animator);
        // Declared final so both Retrofit callbacks can dismiss it. Each callback checks
        // isShowing() first, because either path can run.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setMessage("Getting saved transactions...");
        pd.show();

        // The request body carries token GetFav, the phone number saved earlier under
        // walletPhoneNumber and the wallet app id. updateData sends the same fields, so the
        // reloaded list matches this first one.
        String phone =Util.retriveStringData(this,"walletPhoneNumber");
        JsonObject json = new JsonObject();
        json.addProperty("token", "GetFav");
        json.addProperty("mobile", phone);
        json.addProperty("appid", EtzModel.WalletID);
        api.walletSavedFaves(json.toString()).enqueue(new Callback<List<WalletSavedFave>>() {
            @Override
            public void onResponse(Call<List<WalletSavedFave>> call, Response<List<WalletSavedFave>> response) {
                if (pd != null && pd.isShowing()) pd.dismiss();
                // The adapter is created only when there is no error body. On an error response
                // the list stays empty and nothing is reported to the user.
                if (response.errorBody() == null) {
                    List<WalletSavedFave> faves = response.body();
                    mAdapter = new WalletSavedTransAdapter(WalletSavedTransaction.this,faves);
                    rclSaveTransaction.setAdapter(mAdapter);
                    // Registering this activity as the listener is what routes the adapter's send,
                    // edit and delete taps into onWalletSavedFaveAction.
                    mAdapter.setSFAListener(WalletSavedTransaction.this);
                    // Notifies every row from 0 to size as inserted, so the first load animates in
                    // through the DefaultItemAnimator.
                    mAdapter.notifyItemRangeInserted(0,faves.size());
                }
            }

            @Override
            public void onFailure(Call<List<WalletSavedFave>> call, Throwable t) {
                if (pd != null && pd.isShowing()) pd.dismiss();
                // A network failure is only logged, and the list stays empty.
                t.printStackTrace();
            }
        });
    }


    /**
     * Each action code is compared on its own against the adapter's constants. A code that matches
     * none of them does nothing.
     */
    @Override
    public void onWalletSavedFaveAction(int action, WalletSavedFave fave, int pos) {
        if(action==WalletSavedTransAdapter.ACTION_SEND){
            doSend(fave);
        }
        if(action==WalletSavedTransAdapter.ACTION_EDIT){
            doEdit(fave,pos);
        }
        if(action==WalletSavedTransAdapter.ACTION_DELETE){
            doDelete(fave,pos);
        }
    }
    /**
     * Hands the whole fave to WalletSavedTransactionSend as an Intent extra, so WalletSavedFave
     * must be Serializable or Parcelable for putExtra to accept it.
     */
    private void doSend(WalletSavedFave fave) {
        Intent intent = new Intent(this,WalletSavedTransactionSend.class);
        intent.putExtra("fave",fave);
        startActivity(intent);
    }
    /**
     * The Save listener is attached in onShow because an AlertDialog's buttons exist only after
     * the dialog is shown. A server edit happens only when the trimmed text differs from the
     * current nickname. For example, typing " Mum " over "Mum" just closes the dialog. The fave
     * object is renamed locally before WalletFaves.edit runs, and only on success is the row at
     * pos reloaded.
     */
    private void doEdit(final WalletSavedFave fave, final int pos) {
        final AlertDialog d = new AlertDialog.Builder(this)
                .setTitle("Edit favorite nickname")
                .setCancelable(true)
                .setView(LayoutInflater.from(this).inflate(R.layout.custom_input_dialog,null))
                .setPositiveButton(  "Save", null)
                .setNegativeButton( "Cancel", null)
                .create();
        // Keeps a reference to this activity for the inner listeners, where "this" would mean the
        // listener object.
        final WalletSavedTransaction transaction=this;
        d.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                final Button positiveButton=d.getButton(AlertDialog.BUTTON_POSITIVE);
                // Reuses the field with id user__pin from custom_input_dialog as the nickname box;
                // its label and hint are replaced here.
                final EditText nicknameField=(EditText)d.findViewById(R.id.user__pin);
                ((TextView)d.findViewById(R.id.label)).setText("Enter another name to save this favorite as:");
                nicknameField.setInputType(InputType.TYPE_CLASS_TEXT |
                                       InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
                nicknameField.setHint("Nickname");
                nicknameField.setText(fave.getNickname());
                positiveButton.setOnClickListener( new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if(!fave.getNickname().equals(nicknameField.getText().toString().trim()))
                        {
                            fave.setNickname( nicknameField.getText().toString().trim() );
                            WalletFaves.edit(transaction,fave,new WalletFaves.Edit.Callback(){
                                @Override public void onEdited() {
                                    updateData(1,pos);
                                }
                            });

                        }
                        Util.hideKeyboard(d.getContext(),positiveButton);
                        d.dismiss();
                    }
                } );
            }
        });
        // The keyboard is hidden on both the dismiss path and the cancel path, so it does not stay
        // open over the list whichever way the dialog closes.
        d.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Button positiveButton=((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Util.hideKeyboard(transaction,positiveButton);
            }
        } );
        d.setOnCancelListener( new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                Button positiveButton=((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                Util.hideKeyboard(transaction,positiveButton);
            }
        } );
        d.show();
    }
    /**
     * Deletion runs only after the user confirms. When WalletFaves reports success, updateData(0,
     * pos) removes the row.
     */
    private void doDelete(final WalletSavedFave fave, final int pos ) {
        new AlertDialog.Builder(this)
                .setTitle("Delete Fave")
                .setMessage("Are you sure you want to delete this saved transaction?")
                .setPositiveButton( "Yes, I'm sure", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        WalletFaves.delete(WalletSavedTransaction.this,fave,new WalletFaves.Delete.Callback(){
                            @Override public void onDeleted() {
                                updateData(0,pos);
                            }
                        });
                    }
                })
                .setNegativeButton( "Cancel", null).show()
        ;
    }
    /**
     * Fetches the full favorites list again rather than editing the old one, swaps it into the
     * adapter, then animates just the row at pos. For example, deleting pos 2 from five items
     * gives a four-item list, and notifyItemRemoved(2) slides the later rows up.
     */
    private void updateData(final int updateOp,final int pos){
        try {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setIndeterminate(true);
            pd.setMessage("Updating...");
            pd.show();

            String phone =Util.retriveStringData(this,"walletPhoneNumber");
            // Stays null if building the JSON throws, in which case that null is what gets passed
            // to walletSavedFaves.
            String jsonString =null;
            try {
                jsonString = new JSONObject()
                        .put("token" , "GetFav"       )
                        .put("mobile", phone)
                        .put("appid" , EtzModel.WalletID)
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            api.walletSavedFaves(jsonString).enqueue(new Callback<List<WalletSavedFave>>() {
                @Override
                public void onResponse(Call<List<WalletSavedFave>> call, Response<List<WalletSavedFave>> response) {
                    if (pd != null && pd.isShowing()) pd.dismiss();
                    // As in onCreate, an error response leaves the adapter's contents unchanged.
                    if (response.errorBody() == null) {
                        List<WalletSavedFave> faves = response.body();
                        mAdapter.setContentsList( faves );
                        // 0 = item deleted, 1 = item edited
                        switch ( updateOp )
                        {
                            case 0:
                                mAdapter.notifyItemRemoved(pos);
                                break;
                            case 1:
                                mAdapter.notifyItemChanged(pos);
                                break;
                        }

                    }
                }

                @Override
                public void onFailure(Call<List<WalletSavedFave>> call, Throwable t) {
                    if (pd != null && pd.isShowing()) pd.dismiss();
                    t.printStackTrace();
                }
            });
        }
        catch (Exception e){}
    }

}
