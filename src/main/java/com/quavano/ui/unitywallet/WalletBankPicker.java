/*
 * Shows banks in a grid, checks the typed account number against the chosen bank's rules, asks the
 * gateway for the holder's name and returns the confirmed choice to the calling screen as a
 * result. onCreate builds its own Retrofit client, sorts the bank list and hands it to the
 * Adapter, whose selected index verify reads. verify routes POCKETMONI to a wallet-number query
 * and every other bank to an account query; both go through lookup, whose dialogs call
 * setResultValues and finish. Each touch resets the app's idle timer, and a resume after a timeout
 * clears the token and restarts at Login.
 */
package com.quavano.ui.unitywallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quavano.ui.BankPicker;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertedHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.ApiCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.PickerQueryPayload;
import com.quavano.ui.retrofit.payloads.WalletNameQueryPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.PMBillers;
import com.quavano.ui.util.PMBillers.Bank;
import com.quavano.ui.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wallet twin of BankPicker: the user picks a bank and types the beneficiary account (or, for
 * POCKETMONI, a wallet number); the name lookup runs and the choice returns to WalletBankTransfer
 * with the same extras BankPicker returns. Extra "Account" is the sender's wallet number.
 */
public class WalletBankPicker extends AppCompatActivity {

    /**
     * Five columns, so the ten slots of the collapsed view fill two rows.
     */
    private static final int SPAN_COUNT = 5;
    /**
     * Holds both the bank list and the selected index that verify reads.
     */
    Adapter adapter;
    /**
     * Built in onCreate from the local Retrofit instance, not injected.
     */
    Api api;

    EditText edt;

    public Unity getApp() {
        return ((Unity) getApplication());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_picker);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE keeps requests and replies out of the log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // Retrofit asks converter factories in the order they were added, so the String factory
        // must stay ahead of Gson to keep String bodies as plain text; all three timeouts are 180
        // seconds.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl("https://www.etranzact.net/MobileGate/"))
                .client(new OkHttpClient.Builder()
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .readTimeout(180, TimeUnit.SECONDS)
                        .writeTimeout(180, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build()
                )
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(Api.class);
        Toolbar myActionBarToolbar = (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(myActionBarToolbar);
        getSupportActionBar().setTitle(null);
        myActionBarToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        myActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Sorted copy, the Unity bank first, as in BankPicker.
        List<Bank> banks = new ArrayList<>(PMBillers.getBanks(this));
        // Positions in the adapter refer to this sorted list, so selected means an index here, not
        // in the list PMBillers returns.
        Collections.sort(banks, PMBillers.getBanksComparator(EtzModel.UNITY_BANK_CODE));
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler);
        // Reuses BankPicker's spacing between grid cells.
        rv.addItemDecoration(new BankPicker.GridSpacing(getResources().getDimensionPixelSize(R.dimen.grid_spacing)));
        rv.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        adapter = new Adapter(banks);
        rv.setAdapter(adapter);

        edt = (EditText) findViewById(R.id.account_number);

        findViewById(R.id.verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch restarts the app's idle timer.
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After an idle timeout, drops the stored token and restarts at Login in a new, cleared
        // task.
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void verify() {
        Util.hideKeyboard(this, edt);
        // -1 means no bank has been tapped yet.
        if (adapter.selected == -1) {
            AlertedHelper.Alert("Please select a bank", WalletBankPicker.this);
            return;
        }
        Bank selectedBank = adapter.banks.get(adapter.selected);
        String bankCode = selectedBank.getBankCode();
        String bankName = selectedBank.getBankName();
        String accountNumber = edt.getText().toString().trim();
        // Because the text was trimmed, this only catches inner whitespace, such as "0123 456789".
        if (accountNumber.matches(".*\\s.*")) {
            AlertedHelper.Alert("The account number should not contain any spaces.", WalletBankPicker.this);
        } else if (bankName.equalsIgnoreCase("POCKETMONI")) {
            // Only the length is checked here, 11 to 14 characters; digits are not enforced.
            if (accountNumber.length() < 11 || accountNumber.length() > 14) {
                AlertedHelper.Alert("Invalid PocketMoni Number", WalletBankPicker.this);
            } else {
                // The queried wallet number fills acn_no, phone_no and ben_num.
                String phone = Util.internationalizeNumber(accountNumber);
                WalletNameQueryPayload p = new WalletNameQueryPayload(phone, phone, EtzModel.WalletAlias);
                lookup(phone, p.toUrlRsaPayload(), accountNumber, bankCode, bankName);
            }
        } else if (accountNumber.length() != 10) {
            AlertedHelper.Alert("Invalid Account Number", WalletBankPicker.this);
        } else {
            // Unlike the bank picker, the wallet number is the account itself: no alias prefix.
            String wallet = getIntent().getStringExtra("Account");
            PickerQueryPayload p = new PickerQueryPayload(EtzModel.WalletAlias, wallet, accountNumber, bankCode, wallet);
            lookup(wallet, p.toUrlRsaPayload(), accountNumber, bankCode, bankName);
        }
    }

    /**
     * Sends the lookup and lets the user confirm the name. On failure the user may still proceed,
     * with null names, as in BankPicker.
     */
    private void lookup(String id, String finalPayload, final String accountNumber, final String bankCode, final String bankName) {
        // Resolved before the call so both dialogs return the same image.
        final int bankImg = PMBillers.getBankImageRes(bankName);
        final ProgressDialog pd = new ProgressDialog(WalletBankPicker.this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_dialog_loading));
        pd.show();
        api.jsonReceiver(id, finalPayload).enqueue(new ApiCallback<JsonResponse>(WalletBankPicker.this, pd) {

            @Override
            protected void onTransactionSuccess(final JsonResponse res) {
                // "First~Last" splits at the tilde; a name without one is halved by words,
                // the odd word going to the last name.
                final String line = res.getStatusMessage().split("\n")[0];
                // The dialog shows the name with the tilde replaced by a space; Re-enter only
                // dismisses it, leaving the picker open for another try.
                new AlertDialog.Builder(context)
                        .setTitle("Verify Account")
                        .setMessage(line.replace("~", " "))
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String first, last;
                                // With a tilde, "Ada~Obi" gives Ada and Obi; without one, "John
                                // Paul Smith" has 3 words, half is 1, so first is John and last is
                                // Paul Smith.
                                if (line.contains("~")) {
                                    first = line.substring(0, line.indexOf('~'));
                                    last = line.substring(line.indexOf('~') + 1);
                                } else {
                                    String[] names = line.trim().split(" ");
                                    // Math.max keeps at least one word in the first name: "Cher"
                                    // gives half 1, first Cher and an empty last name. Double
                                    // spaces produce empty words, which the trims below absorb.
                                    int half = Math.max(1, names.length / 2);
                                    first = TextUtils.join(" ", Arrays.copyOfRange(names, 0, half));
                                    last = TextUtils.join(" ", Arrays.copyOfRange(names, half, names.length));
                                }
                                // Setting the result before finish lets the calling screen receive
                                // these values.
                                setResultValues(first.trim(), last.trim(), accountNumber, bankCode, bankName, bankImg);
                                finish();
                            }
                        })
                        .setNegativeButton("Re-enter", null)
                        .show();
            }

            @SuppressLint("MissingSuperCall")
            @Override
            protected void onTransactionFailure(final JsonResponse res) {
                // Proceed finishes with RESULT_OK just as Continue does, so the caller must allow
                // null names.
                new AlertDialog.Builder(context)
                        .setTitle("Verify Account")
                        .setMessage(res.getStatusMessage())
                        .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResultValues(null, null, accountNumber, bankCode, bankName, bankImg);
                                finish();
                            }
                        })
                        .setNegativeButton("Re-enter", null)
                        .show();
            }

            @Override
            protected boolean shouldShowSuccessToast() {
                return false;
            }
        });
    }

    /**
     * The same extras as BankPicker returns, always with RESULT_OK.
     */
    private void setResultValues(String first, String last, String accountNumber, String bankCode, String bankName, int bankImg) {
        // The result is always RESULT_OK, so the caller can only tell a failed lookup from a
        // confirmed name by the null names.
        Intent intent = new Intent();
        intent.putExtra("first", first);
        intent.putExtra("last", last);
        intent.putExtra("bankCode", bankCode);
        intent.putExtra("bankImgRes", bankImg);
        intent.putExtra("account", accountNumber);
        intent.putExtra("bankName", bankName);
        setResult(RESULT_OK, intent);
    }

    /**
     * Draws the bank name, one word a line, where no built-in icon exists; it stays when the
     * remote icon cannot be loaded.
     */
    static class NameDrawable extends Drawable {
        /**
         * One paint serves all lines: dark gray and centered horizontally on the bounds.
         */
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        String[] lines;

        NameDrawable(Context context, String name) {
            // Splits on single spaces, so "First Bank Plc" draws as three lines.
            lines = name.split(" ");
            tp.setColor(Color.DKGRAY);
            // Text is 9 dp, converted to pixels for this context.
            tp.setTextSize(Util.dptopxf(context, 9));
            tp.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            float h = tp.getFontSpacing();
            // Baselines start at the center minus (lines − 2) half-line steps: with 12-pixel
            // spacing, two lines sit at center and center+12; three sit at center−6, center+6 and
            // center+18; one sits at center+6.
            float y = getBounds().exactCenterY() - h * (lines.length - 2) / 2;
            for (String l : lines) {
                canvas.drawText(l, getBounds().exactCenterX(), y, tp);
                y += h;
            }
        }

        /**
         * Alpha and color filters are ignored, so the text always draws in the paint's own color.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because only the text pixels are drawn.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Nine banks and a more/less toggle in the last slot when collapsed, every bank and the
     * toggle when expanded. Unselected banks are dimmed.
     */
    static class Adapter extends RecyclerView.Adapter<Adapter.BankViewHolder> {
        /**
         * The sorted list from onCreate; positions here match adapter positions for banks.
         */
        final List<Bank> banks;
        /**
         * Toggled by the last slot; when collapsed, at most nine banks are shown.
         */
        boolean expanded = false;
        /**
         * Index of the chosen bank, or -1 for none; it stays set when collapsing hides that bank,
         * and verify still uses it.
         */
        int selected = -1;

        Adapter(List<Bank> banks) {
            this.banks = banks;
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_picker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {
            // The last position is always the more/less toggle, whether collapsed or expanded.
            if (position == getItemCount() - 1) {
                holder.bindMoreLess();
            } else {
                holder.bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // Collapsed, 25 banks give min(10, 26) = 10 slots, nine banks and the toggle, and 4
            // banks give 5, all four and the toggle. Expanded, 25 banks give 26.
            return expanded ? banks.size() + 1 : Math.min(10, banks.size() + 1);
        }

        class BankViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            BankViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.icon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the last slot flips expanded; a tap on any other slot makes
                        // that bank the selection.
                        int pos = getAdapterPosition();
                        if (pos == getItemCount() - 1) {
                            expanded = !expanded;
                        } else {
                            selected = pos;
                        }
                        // A full refresh is needed because the old selection, the new selection
                        // and the slot count can all change.
                        notifyDataSetChanged();
                    }
                });
            }

            void bind(int pos) {
                // A recycled holder may have shown the toggle, so its background, scale type and
                // tint are undone first.
                icon.setBackgroundColor(0);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                icon.clearColorFilter();
                Bank bank = banks.get(pos);
                Context cx = icon.getContext();
                Drawable d = PMBillers.getBankDrawable(cx, bank);
                // Cancels any pending load for this view so a recycled cell cannot receive the
                // previous bank's icon.
                Picasso.with(cx).cancelRequest(icon);
                // Order: a built-in drawable; else the name drawable when there is no icon URL;
                // else the remote icon, with the name drawable shown while loading and on error.
                if (d != null) {
                    icon.setImageDrawable(d);
                } else if (TextUtils.isEmpty(bank.getActiveIcon())) {
                    icon.setImageDrawable(new NameDrawable(cx, bank.getBankName()));
                } else {
                    NameDrawable nd = new NameDrawable(cx, bank.getBankName());
                    Picasso.with(cx).load(bank.getActiveIcon()).placeholder(nd).error(nd).into(icon);
                }
                icon.setContentDescription(bank.getBankName());
                icon.setSelected(pos == selected);
                // Unselected banks draw at half opacity and the chosen one at full.
                icon.setAlpha(pos == selected ? 1f : .5f);
            }

            void bindMoreLess() {
                // A gray background and a green tint mark the toggle, and full alpha keeps it from
                // being dimmed.
                icon.setBackgroundColor(Color.parseColor("#c2c2c2"));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(R.drawable.bank_picker_more_less);
                icon.setColorFilter(Color.parseColor("#4FC042"), PorterDuff.Mode.SRC_IN);
                // Described as Less when expanded and More otherwise, with the selected state
                // matching.
                icon.setContentDescription(expanded ? "Less" : "More");
                icon.setSelected(expanded);
                icon.setAlpha(1f);
            }
        }
    }
}
