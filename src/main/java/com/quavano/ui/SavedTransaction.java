/*
 * Shows the user's saved favourite transactions in a list and lets each one be sent, renamed or
 * deleted. onCreate injects the Api, then posts a GetFav request keyed by the stored phone number
 * and app id. The returned list builds the adapter, which reports row actions back through
 * onSavedFaveAction. Edit and delete go through Faves, and their callbacks call updateData, which
 * fetches the whole list again, swaps it into the same adapter and notifies only the touched row.
 * onResume and onUserInteraction keep the application's inactivity timer in step and send the user
 * to Login once it has run out.
 */
package com.quavano.ui;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.quavano.ui.adapter.SavedTransAdapter;
import com.quavano.ui.app.Unity;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.retrofit.fave.SavedFave;
import com.quavano.ui.retrofit.onSavedFaveActionListener;
import com.quavano.ui.ui.DividerItemDecoration;
import com.quavano.ui.util.Util;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's action listener, but it is registered with setSFAListener only after the
 * first list load succeeds, so no row action reaches it before then.
 */
public class SavedTransaction extends AppCompatActivity implements onSavedFaveActionListener {

    RecyclerView rclSaveTransaction;
    /**
     * Created in the first successful response in onCreate; updateData reuses it through
     * setContentsList rather than building a new one.
     */
    private SavedTransAdapter mAdapter;
    ImageView imageNav;

    ProgressDialog mProgressDialog;

    /**
     * Filled by the component built in onCreate; it stays null until that inject call runs, so
     * every request must come after it.
     */
    @Inject
    Api api;

    /**
     * Casts the Application to Unity, which holds the shared inactivity timer read and reset
     * below.
     */
    public Unity getApp() {
        return (Unity) getApplication();
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key press restarts the timer and clears its finished flag, so an active
        // user is not sent to Login by onResume.
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // If the timer ran out while this screen was away, the stored app token is removed and
        // Login starts in a new task; the two flags clear the whole back stack so Back cannot
        // return here.
        if (getApp().isTimerFinished()){
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(SavedTransaction.this, "apptoken");
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_transaction);

        Toolbar toolbar = (Toolbar)findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(toolbar);
        // Clears the title so only the toolbar layout shows; the navigation icon below behaves as
        // Back.
        getSupportActionBar().setTitle(null);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must run before the request further down, since that request uses api.
        DaggerUtil.getApiComponent("https://payments.example/gate/")
                .inject(this);

        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(SavedTransaction.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        rclSaveTransaction = (RecyclerView)findViewById(R.id.my_recycler_view);
        // Add Line separator between RecyclerView's row items
        DividerItemDecoration decoration = new DividerItemDecoration(this, null);
        rclSaveTransaction.addItemDecoration(decoration);

        DefaultItemAnimator def = new DefaultItemAnimator();
        // Lets the notifyItemChanged call in updateData animate an edited row in place.
        def.setSupportsChangeAnimations(true);
        rclSaveTransaction.setItemAnimator(def);

        // A local dialog, not the mProgressDialog field; both callbacks dismiss it, so it closes
        // on success, on an error response and on failure.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setIndeterminate(true);
        pd.setMessage("Getting saved transactions...");
        pd.show();

        // The phone number saved under "phonenumber" decides whose favourites are fetched;
        // updateData rebuilds the same three fields.
        String phone = Util.retriveStringData(SavedTransaction.this, "phonenumber");

        JsonObject json = new JsonObject();
        json.addProperty("token", "GetFav");
        json.addProperty("mobile", phone);
        json.addProperty("appid", EtzModel.appID);

        // Runs asynchronously and Retrofit delivers the callbacks on the main thread, so the list
        // stays empty until the response arrives.
        api.savedFaves(json.toString()).enqueue(new Callback<List<SavedFave>>() {
            @Override
            public void onResponse(Call<List<SavedFave>> call, Response<List<SavedFave>> response) {
                if(pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // A non-success HTTP status sets an error body; then the dialog closes, no adapter
                // is set and the list stays empty.
                if(response.errorBody() == null) {
                    List<SavedFave> faves = response.body();

                    // Send the saved fave list to the adapter for population
                    mAdapter = new SavedTransAdapter(SavedTransaction.this, faves);
                    rclSaveTransaction.setAdapter(mAdapter);
                    // Set once the adapter exists, so taps on its rows are routed to
                    // onSavedFaveAction.
                    mAdapter.setSFAListener(SavedTransaction.this);
                    // Example: a response holding three faves announces rows 0 to 2 as inserted,
                    // so the animator shows them appearing.
                    mAdapter.notifyItemRangeInserted(0, faves.size());
                }
            }

            @Override
            public void onFailure(Call<List<SavedFave>> call, Throwable t) {
                if(pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A network or parse failure is only logged; the user sees the dialog close and an
                // empty list.
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onSavedFaveAction(int action, SavedFave fave, int pos) {
        // The three checks are separate ifs, so an action code that matches none of them does
        // nothing; pos is the adapter position of the row that raised the action.
        if (action == SavedTransAdapter.ACTION_SEND) doSend(fave);
        if (action == SavedTransAdapter.ACTION_EDIT) doEdit(fave, pos);
        if (action == SavedTransAdapter.ACTION_DELETE) doDelete(fave, pos);
    }

    private void doSend(SavedFave fave) {
        // The whole SavedFave goes into the Intent as an extra, so it must be Parcelable or
        // Serializable for this call to compile.
        Intent intent = new Intent(SavedTransaction.this, SavedTransactionSend.class);
        intent.putExtra("fave", fave);
        startActivity(intent);
    }

    /**
     * Save is rebound in onShow because getButton returns the button only once the dialog is
     * shown, and it has to read the text field before closing.
     */
    private void doEdit(final SavedFave fave, final int pos) {
        // Kept for the inner listeners, where "this" would refer to the listener instead of the
        // activity.
        final SavedTransaction transaction = this;

        final AlertDialog d = new AlertDialog.Builder(this)
                .setTitle("Edit favorite nickname")
                .setCancelable(true)
                .setView(LayoutInflater.from(this).inflate(R.layout.custom_input_dialog, null))
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);

                // Reuses the custom_input_dialog layout: its user__pin field takes the nickname
                // here and its label text is replaced.
                final EditText nicknameField = (EditText) d.findViewById(R.id.user__pin);
                ((TextView) d.findViewById(R.id.label)).setText("Enter another name to save this favorite as:");
                nicknameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                nicknameField.setHint("Nickname");
                nicknameField.setText(fave.getNickname());

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Edit only the nickname if it is different
                        if (!fave.getNickname().equals(nicknameField.getText().toString().trim())) {
                            // The fave is renamed in memory before the server answers; only
                            // onEdited refreshes the list, with op 1 (changed) at pos. Trimmed
                            // input is compared, so "Home " against "Home" sends nothing.
                            fave.setNickname(nicknameField.getText().toString().trim());
                            Faves.edit(transaction, fave, new Faves.Edit.Callback() {
                                @Override
                                public void onEdited() {
                                    updateData(1, pos);
                                }
                            });
                        }
                        Util.hideKeyboard(d.getContext(), positiveButton);
                        // Dismissing here also runs the dismiss listener below, which hides the
                        // keyboard again.
                        d.dismiss();
                    }
                });
            }
        });
        // Dismiss and cancel both hide the keyboard, which covers closing by Back or by touching
        // outside, where the Save handler never runs.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
                Util.hideKeyboard(transaction, positiveButton);
            }
        });
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
                Util.hideKeyboard(transaction, positiveButton);
            }
        });
        d.show();
    }
    /**
     * Asks for confirmation first; Cancel has no listener and only closes. Only onDeleted calls
     * updateData, with op 0 (removed) at pos.
     */
    private void doDelete(final SavedFave fave, final int pos) {
        new AlertDialog.Builder(this)
                .setTitle("Delete Fave")
                .setMessage("Are you sure you want to delete this saved transaction?")
                .setPositiveButton("Yes, I'm sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Faves.delete(SavedTransaction.this, fave, new Faves.Delete.Callback() {
                            @Override
                            public void onDeleted() {
                                updateData(0, pos);
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Fetches the full list from the server after an edit or delete. updateOp 0 notifies a removal
     * at pos and 1 a change at pos; any other value sends no notification from here.
     */
    private void updateData(final int updateOp, final int pos) {
        try{
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setIndeterminate(true);
            pd.setMessage("Updating...");
            pd.show();

            String phone = Util.retriveStringData(SavedTransaction.this, "phonenumber");

            // Built with org.json here rather than Gson, but with the same token, mobile and appid
            // fields as the request in onCreate.
            String json = null;
            try {
                json = new JSONObject()
                        .put("token", "GetFav")
                        .put("mobile", phone)
                        .put("appid", EtzModel.appID)
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            api.savedFaves(json).enqueue(new Callback<List<SavedFave>>() {
                @Override
                public void onResponse(Call<List<SavedFave>> call, Response<List<SavedFave>> response) {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    if(response.errorBody() == null) {
                        List<SavedFave> faves = response.body();

                        // Reset saved fave list to the recycler view and refresh the data
                        mAdapter.setContentsList(faves);

                        // Example: deleting the fave at position 2 of five gives a new list of
                        // four, and notifyItemRemoved(2) animates that row away while the rows
                        // after it move up.
                        switch (updateOp) {
                            case 0:  mAdapter.notifyItemRemoved(pos);
                                break;
                            case 1:  mAdapter.notifyItemChanged(pos);
                                break;
                            default:
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<SavedFave>> call, Throwable t) {
                    if(pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    t.printStackTrace();
                }
            });
        }catch(Exception ex){

        }
    }
}
