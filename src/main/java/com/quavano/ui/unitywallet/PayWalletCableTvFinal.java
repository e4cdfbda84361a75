/*
 * Runs a cable TV bill payment from the user's wallet. onCreate reads the biller details and a
 * parcelled subscription from the launching intent, prefills the plan label and amount, and wires
 * up the send, logout and change-bouquet controls. Send checks the amount and PIN, asks for
 * confirmation, then posts the payload's toUrlRsaPayload string through the injected api; on
 * success it logs a transaction row and shows a dialog that finishes the activity. changeBouquet
 * opens a bottom sheet whose adapter reports taps back to update currentSub, the plan label and
 * the amount. onResume and onUserInteraction share the application's idle-timer state.
 */
package com.quavano.ui.unitywallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.quavano.ui.helper.CustomDialog;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.CableWalletBillPaymentsPayload;
import com.quavano.ui.retrofit.respnse.BouquetItem;
import com.quavano.ui.retrofit.respnse.BouquetItemClickListener;
import com.quavano.ui.retrofit.respnse.CableBouquet;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class PayWalletCableTvFinal extends AppCompatActivity {

    EditText pinField, amountField;
    String imageUrl, billerName, billerAlias, customerID;
    DBHand dbHelper;

    ProgressDialog mProgressDialog;
    ImageView imageLogout, imageNav;
    /**
     * Kept as a field so the cancel button's listener, which is created before the dialog exists,
     * can reach the dialog when clicked. It is reassigned on every logout tap.
     */
    CustomDialog dialog = null;

    Spinner accountSpinner;
    /**
     * Backing list for accountAdapter. onResume clears it and adds the stored wallet number, so
     * after each resume the spinner holds exactly one entry.
     */
    List<String> myAccounts = new ArrayList<String>();
    ArrayAdapter<String> accountAdapter;

    /**
     * Filled by the inject call in onCreate, before any click can reach Send.
     */
    @Inject
    Api api;

    /**
     * Comes from the intent and is dereferenced right away in onCreate, so the launching screen
     * must supply the "cableBouquets" extra.
     */
    CableBouquet cableSub;
    /**
     * Holds the first active product, or the bouquet picked in the sheet. It stays null when there
     * are no active products and nothing has been picked.
     */
    BouquetItem currentSub;
    TextView currentPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet__pay_cable_tv_final);

        // Injection has to run before api is used. The base URL passed here configures the
        // component that supplies the api.
        DaggerUtil.getApiComponent("https://www.paygate.example/MobileGate/").inject(this);

        Toolbar my_action_bar = (Toolbar) findViewById(R.id.my_action_bar_toolbar); // Attaching the layout to the toolbar object
        setSupportActionBar(my_action_bar);

        // Setting toolbar title to null
        getSupportActionBar().setTitle(null);

        //Updating the ActionBar to show the one, which is inserted into the layout
        my_action_bar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        my_action_bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        accountSpinner = (Spinner)findViewById(R.id.spnAccount);
        accountAdapter = new ArrayAdapter<String>(PayWalletCableTvFinal.this,R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);

        pinField = (EditText) findViewById(R.id.txtPin);
        amountField = (EditText) findViewById(R.id.txtAmount);
        amountField.addTextChangedListener(new NumberTextWatcher(amountField));

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });


        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("URL");
        billerName = intent.getStringExtra("BillerName");
        billerAlias = intent.getStringExtra("BillerAlias");
        // The "service_id" extra is what goes into the payload as the customer identifier.
        customerID = intent.getStringExtra("service_id");

        cableSub = intent.getParcelableExtra("cableBouquets");
        // Guards the get(0) call, which would throw on an empty list.
        if (!cableSub.getActiveProducts().isEmpty()) {
            currentSub = cableSub.getActiveProducts().get(0);
        }

        imageLogout = (ImageView) findViewById(R.id.imgNavIcon1);
        imageLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the logout confirmation. OK marks the session logged out and restarts at
                // the login screen, and Cancel only closes the dialog.
                Button butOK = new Button(PayWalletCableTvFinal.this);
                butOK.setText(getResources().getString(android.R.string.ok));
                butOK.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Util.SaveStringData(PayWalletCableTvFinal.this, "loginStatus", "loggedOut");

                        Intent loginIntent = new Intent(PayWalletCableTvFinal.this, Login.class);
                        // CLEAR_TASK with NEW_TASK drops this activity's back stack, so back from
                        // the login screen cannot return here.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginIntent);
                        finish();
                    }
                });

                //Add cancel button
                Button butCancel = new Button(PayWalletCableTvFinal.this);
                butCancel.setText(getResources().getString(android.R.string.cancel));
                butCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });

                dialog = new
                        CustomDialog(PayWalletCableTvFinal.this, "Unity Wallet",
                        getResources().getString(R.string.app_logout_msg),
                        butOK, butCancel, null);
                dialog.show();

            }
        });



        TextView lblElectricityDistro = (TextView) findViewById(R.id.lblElectricityDistro);
        ImageView imgDistro = (ImageView) findViewById(R.id.imgDistro);

        currentPlan = (TextView) findViewById(R.id.lblElectricityDistroSub);

        View changeBouquet = findViewById(R.id.change_bouquet);
        changeBouquet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBouquet();
            }
        });
        // Box office subscriptions cannot switch bouquets, so the picker is hidden for them.
        changeBouquet.setVisibility(cableSub.hasBoxOffice() ? View.GONE : View.VISIBLE);

        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);

        // There are two modes. With box office, the label shows the subscriber's full name and the
        // amount starts empty and editable. Otherwise, the label lists the active products and the
        // amount is fixed to the due amount, with the field disabled.
        String s = String.valueOf(cableSub.getDueAmount());
        currentPlan.setText(cableSub.hasBoxOffice() ? cableSub.getFullname() : getProductNames());
        amountField.setText(cableSub.hasBoxOffice() ? "" : s);
        amountField.setEnabled(cableSub.hasBoxOffice());
    }

    /**
     * Joins the active product names with " + ", so products A and B give "A + B". An empty list
     * gives an empty string.
     */
    private String getProductNames() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cableSub.getActiveProducts().size(); i++) {
            if (i > 0) s.append(" + ");
            BouquetItem item = cableSub.getActiveProducts().get(i);
            s.append(item.getProductName());
        }
        return s.toString();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch refreshes the idle timer and clears its expired flag, so an active user is
        // not sent to login on the next resume.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //check timer status
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent loginIntent = new Intent(PayWalletCableTvFinal.this, Login.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }

        myAccounts.clear();
        // The stored wallet number is shown in international form. It is re-read on each resume,
        // so it reflects any change made elsewhere.
        myAccounts.add(Util.internationalizeNumber(Util.retriveStringData(PayWalletCableTvFinal.this, "walletPhoneNumber")));
        accountAdapter.notifyDataSetChanged();
    }

    public Unity getApp() {
        return (Unity) getApplication();
    }


    public boolean validateInputFields() {
        // Checks only that both fields are non-empty and does no numeric or length check, so "0"
        // passes as an amount.
        return (!TextUtils.isEmpty(amountField.getText()) && !TextUtils.isEmpty(pinField.getText()));
    }

    public String composeConfirmationMessage(String billerName, String amount, String alias) {
        // The amount is shown exactly as typed, commas included.
        return "Biller - " + billerName + "\n" + "Amount -  " + amount + "\n" + "Account To Use - " + alias;
    }

    public void Send() {
        if (!validateInputFields()) {
            AlertedHelper.Alert(getResources().getString(R.string.ensure_fields), this);
        } else {
            // Stored in a field because the success callback later writes the transaction through
            // it.
            dbHelper = DBHand.getInstance(this);

            final String pin = pinField.getText().toString();
            String newamount = amountField.getText().toString();
            // Strips commas, so "1,500" becomes "1500" for the payload, while the confirmation
            // message shows newamount unchanged.
            final String amount = newamount.replace(",", "");

            final String alias = EtzModel.WalletAlias;
            final String myAccount = Util.retriveStringData(this, "walletPhoneNumber");

            // This reads the same stored key as myAccount, so the payload gets the same number
            // twice.
            final String phoneNum = Util.retriveStringData(this, "walletPhoneNumber");


            new AlertDialog.Builder(PayWalletCableTvFinal.this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, newamount, alias))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Shown before the request starts and handed to JsonResponseCallback.
                            // setCancelable(false) stops a back press from closing it while the
                            // call runs.
                            mProgressDialog = new ProgressDialog(PayWalletCableTvFinal.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();

                            CableWalletBillPaymentsPayload payload = new CableWalletBillPaymentsPayload(
                                    alias, myAccount, phoneNum, amount,
                                    customerID, billerName, pin, 3
                            );
                            String finalPayload = payload.toUrlRsaPayload();


                            // The request is keyed by the wallet phone number. Only
                            // onTransactionSuccess is overridden here, so every other outcome is
                            // handled inside JsonResponseCallback.
                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayWalletCableTvFinal.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    //Saving into database starts
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    // The pattern gives a day-month-year date followed by a
                                    // 12-hour time with an AM/PM marker.
                                    String date = df.format(Calendar.getInstance().getTime());

                                    // The row is written before the success dialog appears, so it
                                    // is logged even if the user never taps OK.
                                    dbHelper.addTransaction(new Transactions("Pay Cable TV", date, res.getStatusMessage()));

                                    //Saving into database ends
                                    showSuccess(res);
                                }
                            });

                        }
                    })
                    .show();
        }
    }

    private void changeBouquet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final BottomSheetDialog d = (BottomSheetDialog) dialog;
                // The bottom sheet's frame exists only once the dialog is shown, which is why the
                // peek height is set in onShow. At 280dp, the sheet opens partly expanded.
                FrameLayout b = (FrameLayout) d.findViewById(android.support.design.R.id.design_bottom_sheet);
                BottomSheetBehavior bsb = BottomSheetBehavior.from(b);
                bsb.setPeekHeight(Util.dptopx(PayWalletCableTvFinal.this, 280));
                // The close button belongs to the bouquet_popup layout set as the content below,
                // so it is looked up through the shown dialog.
                d.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            }
        });

        // Inflated with a null parent because setContentView gives the dialog its own container.
        View layout = getLayoutInflater().inflate(R.layout.bouquet_popup, null);
        // Lists the main bouquet, not the active products, and uses the biller's logo path for
        // every row.
        BouquetAdapter adapter = new BouquetAdapter(this, cableSub.getMainBouquet(), imageUrl);
        adapter.setListener(new BouquetItemClickListener() {
            @Override
            public void onBouquetItemClick(BouquetItem bouquetItem) {
                // A pick replaces currentSub, the label and the amount with the bouquet's price.
                // The field stays disabled in this mode, so the user cannot edit the price.
                currentSub = bouquetItem;
                currentPlan.setText(bouquetItem.getProductName());
                amountField.setText(String.valueOf(bouquetItem.getPrice()));
                dialog.dismiss();
            }
        });

        RecyclerView list = (RecyclerView) layout.findViewById(R.id.list);
        list.setAdapter(adapter);

        dialog.setContentView(layout);
        dialog.show();
    }

    private void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(this)
                .setTitle("Transaction successful")
                .setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK closes the activity, so a completed payment cannot be sent again from
                        // this screen.
                        finish();
                    }
                })
                .show();
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity, only the context
     * passed in.
     */
    private static class BouquetAdapter extends RecyclerView.Adapter<BouquetAdapter.ViewHolder> {

        private List<BouquetItem> bouquet;
        private BouquetItemClickListener listener;
        private Context context;
        /**
         * Asset path for the logo, shared by all rows.
         */
        private String img;

        BouquetAdapter(Context context, List<BouquetItem> bouquet, String img) {
            this.bouquet = bouquet;
            this.context = context;
            this.img = img;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bouquet_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final BouquetItem item = bouquet.get(position);
            holder.name.setText(item.getProductName());
            holder.price.setText(String.valueOf(item.getPrice()));
            // Each row loads the same asset image from the app's assets folder.
            Picasso.with(context).load("file:///android_asset/" + img).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return bouquet.size();
        }

        /**
         * The listener can be set after construction. Taps that arrive while it is null are
         * ignored in ViewHolder.
         */
        void setListener(BouquetItemClickListener listener) {
            this.listener = listener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView image;
            public TextView name;
            TextView price;

            ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.name);
                price = (TextView) itemView.findViewById(R.id.price);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is read at click time, so it matches the item currently
                            // bound to this holder rather than the one it was created for.
                            int pos = getAdapterPosition();
                            listener.onBouquetItemClick(bouquet.get(pos));
                        }
                    }
                });
            }
        }
    }
}
