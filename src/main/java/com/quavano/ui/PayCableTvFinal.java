/*
 * Last step of a cable-TV bill payment. The screen takes the verified subscription and biller
 * details from intent extras, fills in the plan and amount, and lets the user pick a debit
 * account. When the subscription is not box office, the user can also switch to another bouquet
 * from a bottom sheet. Send checks the amount and PIN, asks for confirmation, then builds a
 * payload, converts it with toUrlRsaPayload and posts it through the injected Api. A successful
 * reply is saved as a local transaction and shown in a dialog whose OK button closes the screen.
 * On every resume the screen checks the idle timeout and reloads the account list from stored
 * strings.
 */
package com.quavano.ui;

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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavano.ui.app.Unity;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.JsonResponseCallback;
import com.quavano.ui.retrofit.payloads.CableBillPaymentsPayload;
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

public class PayCableTvFinal extends AppCompatActivity {

    /**
     * Raw adapter over myAccounts; onResume changes that list in place and then calls
     * notifyDataSetChanged to redraw the spinner.
     */
    ArrayAdapter accountAdapter;
    Spinner accountSpinner;
    /**
     * Backing list shared with accountAdapter, so it is cleared and refilled, never replaced by a
     * new list.
     */
    List<String> myAccounts = new ArrayList<>();
    String imageUrl;
    /**
     * Smartcard number from the service_id extra; it is sent as the customer ID in the payment
     * payload.
     */
    String customerID;
    String billerAlias;
    String billerName;
    EditText amountField;
    EditText pinField;
    TextView currentPlan;
    /**
     * Subscription parsed on the verify screen. onCreate uses it without a null check, so the
     * cableBouquets extra must always be supplied.
     */
    CableBouquet cableSub;
    /**
     * Starts as the first active product and is replaced by the bouquet picked in the bottom
     * sheet; it stays null when no product is active.
     */
    BouquetItem currentSub;
    /**
     * Created in the confirm handler and passed to JsonResponseCallback together with the request.
     */
    ProgressDialog mProgressDialog;
    /**
     * Set in Send before the request starts, so the success callback can record the transaction.
     */
    DBHand dbHelper;
    ImageView imageNav;
    /**
     * Filled by the Dagger component built in onCreate; it must be set before Send runs.
     */
    @Inject Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_cable_tv_final);

        // Injection runs before any listener can fire, so api is ready when the user first presses
        // send.
        DaggerUtil.getApiComponent("https://www.paygateway.example/MobileGate/").inject(this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(myToolbar);
        // Clears the title text so the toolbar shows only the custom icons.
        getSupportActionBar().setTitle(null);

// Set custom actionBar back button
        myToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        accountSpinner = (Spinner) findViewById(R.id.spnAccount);
        // The spinner starts empty and gets its entries only when onResume runs.
        accountAdapter = new ArrayAdapter<String>(this, R.layout.spinner_center_item, myAccounts);
        accountAdapter.setDropDownViewResource(R.layout.spinner_center_item_new);
        accountSpinner.setAdapter(accountAdapter);
        pinField = (EditText)findViewById(R.id.txtPin);
        amountField = (EditText)findViewById(R.id.txtAmount);
        // Send removes commas from this text before sending, so a comma-formatted amount from the
        // watcher is still accepted.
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
        customerID = intent.getStringExtra("service_id");
        cableSub = intent.getParcelableExtra("cableBouquets");
        // Products are only read when the list is non-empty, so currentSub stays null for a
        // subscription with no active products.
        if (!cableSub.getActiveProducts().isEmpty()) {
            currentSub = cableSub.getActiveProducts().get(0);
        }

        imageNav = (ImageView)findViewById(R.id.imgNavIcon);
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentNav = new Intent(PayCableTvFinal.this, NavigationActivity.class);
                startActivity(intentNav);
            }
        });

        TextView lblElectricityDistro = (TextView)findViewById(R.id.lblElectricityDistro);
        final ImageView imgDistro = (ImageView) findViewById(R.id.imgDistro);
        currentPlan = (TextView) findViewById(R.id.lblElectricityDistroSub);

        View changeBouquet = findViewById(R.id.change_bouquet);
        changeBouquet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBouquet();
            }
        });
        // Box-office subscriptions hide the bouquet changer, because the user types the amount
        // instead of choosing a plan.
        changeBouquet.setVisibility(cableSub.hasBoxOffice() ? View.GONE : View.VISIBLE);

        Picasso.with(this).load("file:///android_asset/" + imageUrl).into(imgDistro);
        lblElectricityDistro.setText(billerName);

        String dueAmount = String.valueOf(cableSub.getDueAmount());

        // Box office shows the subscriber's full name with an empty, editable amount. Otherwise
        // the label shows the joined product names and the amount is filled with the due amount
        // and locked, so only a bouquet pick can change it.
        currentPlan.setText(cableSub.hasBoxOffice() ? cableSub.getFullname() : getProductNames());
        amountField.setText(cableSub.hasBoxOffice() ? "" : dueAmount);
        amountField.setEnabled(cableSub.hasBoxOffice());
    }

    /**
     * Joins active product names with " + ". For example, products A and B give "A + B", one
     * product gives its name alone, and none gives an empty string.
     */
    private String getProductNames() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cableSub.getActiveProducts().size(); i++) {
            if (i > 0) {
                names.append(" + ");
            }
            BouquetItem item = cableSub.getActiveProducts().get(i);
            names.append(item.getProductName());
        }
        return names.toString();
    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished (false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // If the idle timer ran out while the screen was away, the stored apptoken is removed and
        // login starts in a cleared task, which drops this screen's back stack.
        if (getApp().isTimerFinished ()) {
            getApp().touch ();
            getApp().setTimerFinished (false);
            Util.removeStringData(PayCableTvFinal.this, "apptoken");
            Intent loginIntent = new Intent (PayCableTvFinal.this, Login.class);
            loginIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }

        // Rebuilds the accounts from stored keys acc0 to acc(n-1), where accSize holds n. For
        // example, accSize 2 loads acc0 and acc1. parseInt throws NumberFormatException if the
        // stored size is not a number.
        myAccounts.clear();
        int size = Integer.parseInt(Util.retriveStringData(this, "accSize"));
        for (int j=0; j<size; j++){
            myAccounts.add(Util.retriveStringData(this, "acc" + j));
        }
        accountAdapter.notifyDataSetChanged();
    }
    public Unity getApp() {
        return (Unity)getApplication();
    }
    /**
     * True only when both amount and PIN are non-empty; the account selection is checked
     * separately in Send.
     */
    public boolean validateInputFields() {
        if(TextUtils.isEmpty(amountField.getText()) || TextUtils.isEmpty(pinField.getText())){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Builds the three-line text for the confirmation dialog; the caller passes the
     * comma-formatted amount so the user sees what they typed.
     */
    public String composeConfirmationMessage(String billerName, String amount, String alias) {
        return "Biller - " + billerName + "\nAmount -  " + amount + "\nAccount To Use - " + alias;
    }

    /**
     * Nothing is sent until the user presses OK in the confirmation dialog. Cancel closes that
     * dialog and leaves all fields as they are.
     */
    public void Send() {
        if (!validateInputFields()) {
            AlertHelper.Alert(getResources().getString(R.string.ensure_fields), PayCableTvFinal.this);
        } else {
            dbHelper = DBHand.getInstance(this);
            final String pin = pinField.getText().toString();
            String newamount = amountField.getText().toString();
            // Removes commas from the amount, so "1,500" is sent as "1500".
            final String amount = newamount.replace(",", "");
            // The selection is null while the account list is empty, and then the payment stops
            // with a prompt.
            if (accountSpinner.getSelectedItem() == null) {
                AlertHelper.Alert("Please select an account to use", PayCableTvFinal.this);
                return;
            }
            final String alias = accountSpinner.getSelectedItem().toString();
            // The account number is the entry text after its first six characters, and the full
            // entry is sent as the alias; substring throws for entries shorter than six
            // characters.
            final String myAccount = alias.substring(6);
            final String phoneNum = Util.retriveStringData(this, "phonenumber");

            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.confirmation_entries))
                    .setMessage(composeConfirmationMessage(billerName, newamount, alias))
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog cannot be cancelled, so the user cannot interact
                            // until the callback has the request's result.
                            mProgressDialog = new ProgressDialog(PayCableTvFinal.this);
                            mProgressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
                            mProgressDialog.setCancelable(false);
                            mProgressDialog.show();
                            // customerID is the smartcard number forwarded by the verify screen,
                            // and amount is the comma-free value.
                            CableBillPaymentsPayload payload = new CableBillPaymentsPayload(alias, myAccount, phoneNum, amount, customerID, billerName, pin, 3);
                            final String finalPayload = payload.toUrlRsaPayload();
                            api.jsonReceiver(phoneNum, finalPayload).enqueue(new JsonResponseCallback(PayCableTvFinal.this, mProgressDialog) {
                                @Override
                                protected void onTransactionSuccess(JsonResponse res) {
                                    // Time stamp in day-month-year order with 12-hour time and an
                                    // AM/PM marker, taken from the device clock.
                                    DateFormat df = new SimpleDateFormat("dd-MM-yyyy h:mm a");
                                    String date = df.format(Calendar.getInstance().getTime());
                                    // The transaction is saved before the dialog is shown, so it
                                    // stays in the log even if the user leaves without pressing
                                    // OK.
                                    dbHelper.addTransaction(new Transactions("Pay Cable TV", date, res.getStatusMessage()));
                                    showSuccess(res);
                                }
                            });
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows the main bouquet list in a bottom sheet. Picking an item updates currentSub, the plan
     * label and the amount with that item's price, then closes the sheet.
     */
    private void changeBouquet() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        // The sheet frame and close button are looked up in onShow, after setContentView and show
        // have added them to the dialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout b = (FrameLayout) d.findViewById(android.support.design.R.id.design_bottom_sheet);
                BottomSheetBehavior bsb = BottomSheetBehavior.from(b);
                // Converts 280 dp to pixels, so the sheet first opens to that height and can then
                // be dragged further.
                bsb.setPeekHeight(Util.dptopx(PayCableTvFinal.this, 280));
                d.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
            }
        });
        // Inflated with a null parent, so the layout is attached only when it becomes the dialog's
        // content.
        View layout = getLayoutInflater().inflate(R.layout.bouquet_popup, null);
        BouquetAdapter adapter = new BouquetAdapter(this, cableSub.getMainBouquet(), imageUrl);
        adapter.setListener(new BouquetItemClickListener() {
            @Override
            public void onBouquetItemClick(BouquetItem bouquetItem) {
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

    /**
     * Pressing OK calls finish, which closes the payment screen after the success message.
     */
    private void showSuccess(JsonResponse res) {
        new AlertDialog.Builder(this)
                .setTitle("Transaction successful")
                .setMessage(res.getStatusMessage())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * RecyclerView adapter over a bouquet list. Every row loads the same asset image, because img
     * is one value for the whole adapter.
     */
    private static class BouquetAdapter extends RecyclerView.Adapter<BouquetAdapter.ViewHolder> {

        private List<BouquetItem> bouquet;
        private Context context;
        private String img;
        private BouquetItemClickListener listener;

        BouquetAdapter(Context context, List<BouquetItem> bouquet, String img) {
            this.bouquet = bouquet;
            this.context = context;
            this.img = img;
        }

        @Override
        public BouquetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BouquetAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.bouquet_list_item, parent, false)
            );
        }

        @Override
        public void onBindViewHolder(BouquetAdapter.ViewHolder holder, int position) {
            BouquetItem item = bouquet.get(position);
            holder.name.setText(item.getProductName());
            holder.price.setText(String.valueOf(item.getPrice()));
            // The image path is built from the biller's asset name, the same one shown at the top
            // of the screen.
            Picasso.with(context).load("file:///android_asset/" + img).into(holder.image);
        }

        @Override
        public int getItemCount() {
            return bouquet.size();
        }

        /**
         * Until a listener is set, row clicks are ignored by the null check in ViewHolder.
         */
        void setListener(BouquetItemClickListener listener) {
            this.listener = listener;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView name;
            public ImageView image;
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
                            // The position is read when the click happens, so it matches the row's
                            // current place in the list.
                            int pos = getAdapterPosition();
                            listener.onBouquetItemClick(bouquet.get(pos));
                        }
                    }
                });
            }
        }
    }
}
