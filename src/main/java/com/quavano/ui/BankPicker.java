/*
 * Shows a five-column grid of banks, lets the user pick one and type an account number, then asks
 * the gateway to confirm the account holder before returning the choice to the calling activity.
 * The Adapter keeps the selected position, and verify() reads it to find the chosen Bank. verify()
 * checks the input locally, sends an encrypted query through the Retrofit Api built in onCreate,
 * and shows the returned status in a dialog. Confirming in that dialog calls setResultValues and
 * then finish, so the caller receives the bank and name extras. GridSpacing and BankNameDrawable
 * only handle grid spacing and the text placeholder shown while a remote icon loads.
 */
package com.quavano.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quavano.ui.app.Unity;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.ApiCallback;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.PocketMoniQuery;
import com.quavano.ui.retrofit.payloads.QueryPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.PMBillers;
import com.quavano.ui.util.PMBillers.Bank;
import com.quavano.ui.util.Util;
import com.quavano.ui.widget.AspectRatioImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BankPicker extends AppCompatActivity {

    /**
     * Number of grid columns; it is also the spanCount that GridSpacing reads back from the
     * GridLayoutManager.
     */
    private static final int SPAN_COUNT = 5;
    Adapter adapter;
    Api api;

    EditText edt;

    public Unity getApp() {
        return ((Unity) getApplication());
    }

    /**
     * Builds the Api before initViews, because the Verify button wired there calls verify(), which
     * needs api.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_picker);
        // NONE-level logging keeps request and response bodies, including account payloads, out of
        // logcat. The client built into `client` is never passed to Retrofit; only the inline
        // client below is used.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
        // Retrofit tries converter factories in the order they are added, so String-typed bodies
        // go to StringConverterFactory and only other types reach Gson. The 180-second timeouts
        // allow for a slow gateway while the progress dialog blocks the screen.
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
        Toolbar myActionBarToolbar =
                (Toolbar) findViewById(R.id.my_action_bar_toolbar);
        setSupportActionBar(myActionBarToolbar);
        // Clears the title so the toolbar shows only the back arrow, which behaves like the system
        // back button.
        getSupportActionBar().setTitle(null);
        myActionBarToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        myActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initViews();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        getApp().touch();
        getApp().setTimerFinished(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getApp().isTimerFinished()) {
            getApp().touch();
            getApp().setTimerFinished(false);
            Util.removeStringData(this, "apptoken");
            Intent intent = new Intent(this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Copies the bank list into a new ArrayList before sorting, so the sort reorders only this
     * adapter's list and not the list held by PMBillers. The comparator is built around
     * EtzModel.UNITY_BANK_CODE. Adapter positions below the toggle cell are indexes into this
     * sorted list, and verify() relies on that.
     */
    protected void initViews() {
        List<Bank> banks = new ArrayList<>(PMBillers.getBanks(this));
        Collections.sort(banks, PMBillers.getBanksComparator(EtzModel.UNITY_BANK_CODE));
        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler);
        GridLayoutManager lm = new GridLayoutManager(this, SPAN_COUNT);
        GridSpacing gs = new GridSpacing(this, R.dimen.grid_spacing);
        rv.addItemDecoration(gs);
        rv.setLayoutManager(lm);
        adapter = new Adapter(banks);
        // Stable ids come from getItemId, which parses each bank code as a number, so every bank
        // code must be numeric.
        adapter.setHasStableIds(true);
        rv.setAdapter(adapter);

        edt = (EditText) findViewById(R.id.account_number);

        findViewById(R.id.verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
    }

    /**
     * getCurrentFocus is null when no view has focus, and then there is no window token to hide
     * the keyboard from.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = BankPicker.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Checks run in a fixed order: a bank must be selected, the number must contain no whitespace,
     * and then its length is checked. POCKETMONI numbers need 11 to 14 characters, and every other
     * bank needs exactly 10. Only the length is checked, not whether the characters are digits.
     * Each branch that passes sends one request and answers it with a dialog. The activity
     * finishes only from a dialog's positive button.
     */
    public void verify() {
        hideKeyboard();
        if (adapter.selected == -1) {
            AlertHelper.Alert("Please select a bank", BankPicker.this);
        } else {
            // selected is an adapter position, but it is always below the toggle cell's position,
            // so it is also an index into the adapter's sorted bank list.
            Bank selectedBank = adapter.banks.get(adapter.selected);
            final String bankCode = selectedBank.getBankCode();
            final String bankName = selectedBank.getBankName();
            final int bankImg = PMBillers.getBankImageRes(selectedBank.getBankName());
            // trim() removes leading and trailing whitespace first, so the whitespace check below
            // only rejects spaces inside the number, such as "0123 456789".
            final String accountNumber = edt.getText().toString().trim();
            Pattern pp = Pattern.compile("\\s");
            Matcher mn = pp.matcher(accountNumber);
            if (mn.find()) {
                AlertHelper.Alert("The account number should not contain any spaces.", BankPicker.this);
            } else if (bankName.equalsIgnoreCase("POCKETMONI")) {
                if (TextUtils.isEmpty(accountNumber)) {
                    AlertHelper.Alert("Invalid PocketMoni Number", BankPicker.this);
                } else if (accountNumber.length() < 11 || accountNumber.length() > 14) {
                    AlertHelper.Alert("Invalid PocketMoni Number", BankPicker.this);
                } else {
                    // For PocketMoni the wallet number is both the alias and the phone. Both are
                    // passed through Util.internationalizeNumber, and the gateway call is keyed by
                    // that phone.
                    final String alias = Util.internationalizeNumber(accountNumber);
                    final String phone = Util.internationalizeNumber(accountNumber);
                    final String walletAlias = EtzModel.WalletAlias;
                    final PocketMoniQuery p = new PocketMoniQuery(alias, phone, walletAlias);
                    String finalPayload = p.toUrlRsaPayload();
                    // The dialog cannot be cancelled, so the user cannot act again until the
                    // request finishes. It is handed to ApiCallback together with this activity.
                    final ProgressDialog pd = new ProgressDialog(BankPicker.this);
                    pd.setCancelable(false);
                    pd.setMessage(getString(R.string.progress_dialog_loading));
                    pd.show();
                    api.jsonReceiver(phone, finalPayload).enqueue(new ApiCallback<JsonResponse>(BankPicker.this, pd) {

                        @Override
                        protected void onTransactionSuccess(final JsonResponse res) {
                            // Only the displayed text has "~" turned into a space. The Continue
                            // handler re-reads the raw message so it can split on "~".
                            String defaultName = res.getStatusMessage().replace("~", " ");
                            Log.v("Names", defaultName);
                            new AlertDialog.Builder(context)
                                    .setTitle("Verify Account")
                                    .setMessage(defaultName)
                                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The name is split on "~": "ADA~OBI" gives first
                                            // "ADA" and last "OBI", each trimmed. Any exception
                                            // here, including a message with no "~" or nothing
                                            // after it, is only printed. In that case no result is
                                            // set and the activity stays open.
                                            String nameSend = null;
                                            try {
                                                String nameFirst = res.getStatusMessage();
                                                if (nameFirst.contains("~")) {
                                                    nameSend = nameFirst;
                                                }
                                                String[] split = nameSend.split("~");
                                                String fName = split[0];
                                                String lName = split[1];
                                                setResultValues(fName.trim(), lName.trim(), accountNumber, bankCode, bankName, bankImg);
                                                finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    })
                                    .setNegativeButton("Re-enter", null)
                                    .show();

                        }

                        @SuppressLint("MissingSuperCall")
                        @Override
                        protected void onTransactionFailure(final JsonResponse res) {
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

            } else if (TextUtils.isEmpty(accountNumber) || accountNumber.length() != 10) {
                AlertHelper.Alert("Invalid Account Number", BankPicker.this);
            } else {
                // The alias comes from the "Account" extra given by the caller, and substring(6)
                // of it becomes the second QueryPayload argument. The extra must be present and at
                // least six characters long, or this line throws. The phone is the one stored
                // under "phonenumber".
                final String alias = getIntent().getStringExtra("Account");
                final String phone = Util.retriveStringData(BankPicker.this, "phonenumber");
                final QueryPayload p = new QueryPayload(alias, alias.substring(6), accountNumber, bankCode, phone);
                String finalPayload = p.toUrlRsaPayload();
                final ProgressDialog pd = new ProgressDialog(BankPicker.this);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.progress_dialog_loading));
                pd.show();
                api.jsonReceiver(phone, finalPayload).enqueue(new ApiCallback<JsonResponse>(BankPicker.this, pd) {

                    @Override
                    protected void onTransactionSuccess(final JsonResponse res) {
                        // Here "~" is removed with no space in its place, unlike the PocketMoni
                        // branch, which inserts a space.
                        String defaultName = res.getStatusMessage().replace("~", "");
                        Log.v("Names", defaultName);
                        new AlertDialog.Builder(context)
                                .setTitle("Verify Account")
                                .setMessage(defaultName)
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Takes the first line of the message, removes "~" and
                                        // splits the words: the first half goes to first name and
                                        // the rest to last name. "JOHN ADE OKON" has three words
                                        // and half = 1, so first is "JOHN" and last is "ADE OKON".
                                        // A single word becomes the first name, with an empty last
                                        // name.
                                        String[] names = res.getStatusMessage().split("\n")[0].replace("~", "").split(" ");
                                        final StringBuilder first = new StringBuilder();
                                        final StringBuilder last = new StringBuilder();
                                        if (names.length <= 1) {
                                            first.append(names[0]);
                                        } else {
                                            int half = names.length / 2;
                                            for (int i = 0; i < names.length; i++) {
                                                if (i < half) {
                                                    first.append(" ").append(names[i]);
                                                } else {
                                                    last.append(" ").append(names[i]);
                                                }
                                            }
                                        }
                                        setResultValues(first.toString().trim(), last.toString().trim(), accountNumber, bankCode, bankName, bankImg);
                                        finish();
                                    }
                                })
                                .setNegativeButton("Re-enter", null)
                                .show();

                    }

                    @SuppressLint("MissingSuperCall")
                    @Override
                    protected void onTransactionFailure(final JsonResponse res) {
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
        }
    }

    /**
     * Packs the chosen bank and account into the result intent under the keys "first", "last",
     * "bankCode", "bankImgRes", "account" and "bankName". The caller must read the same keys. The
     * result takes effect only once finish() follows.
     */
    private void setResultValues(String first, String last, String accountNumber, String bankCode, String bankName, int bankImg) {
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
     * Placeholder drawn while a bank's remote icon loads. It shows the bank name, with spaces
     * turned into line breaks by the caller. The text turns white when the view is selected and
     * goes back to the dimmer color otherwise.
     */
    public static class BankNameDrawable extends Drawable {
        TextPaint tp = new TextPaint();
        StaticLayout sl;
        float tw;

        BankNameDrawable(Context context, int width, String text) {
            tp.setColor(Color.parseColor("#77ffffff"));
            tp.setTextSize(Util.dptopxf(context, 9));
            // The StaticLayout wraps the text at the given pixel width, and tw is the unwrapped
            // width of the whole string.
            sl = new StaticLayout(text, 0, text.length(), tp, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            tw = tp.measureText(text);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Centres the text horizontally using tw and starts it at the vertical middle of the
            // canvas, so the text sits in the lower half.
            canvas.translate((canvas.getWidth() - tw) / 2, (canvas.getHeight() / 2));
            sl.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        @Override
        protected boolean onStateChange(int[] state) {
            // The return value of true asks the view to redraw so the new text color appears. The
            // color is only stored in the paint and used on the next draw.
            if (StateSet.stateSetMatches(new int[]{android.R.attr.state_selected}, state)) {
                tp.setColor(Color.WHITE);
            } else {
                tp.setColor(Color.parseColor("#77ffffff"));
            }
            return true;
        }
    }

    /**
     * Gives each cell half the spacing on every side and the full spacing on sides at the outer
     * edge of the grid. Two neighbours then each give half, so the gap between cells matches the
     * outer margin. With a spacing of 16 px, inner gaps are 8 + 8 = 16 and outer edges are 16.
     */
    public static class GridSpacing extends RecyclerView.ItemDecoration {

        private static final int VERTICAL = OrientationHelper.VERTICAL;
        private int spacing;
        private int halfSpacing;
        /**
         * -1 means not yet computed. Orientation and span count are read from the layout manager
         * on the first getItemOffsets call and then reused, so a later change of layout manager is
         * not picked up.
         */
        private int orientation = -1;
        private int spanCount = -1;

        public GridSpacing(int spacing) {

            this.spacing = spacing;
            this.halfSpacing = spacing / 2;
        }

        GridSpacing(Context context, @DimenRes int spacing) {
            this.spacing = context.getResources().getDimensionPixelSize(spacing);
            this.halfSpacing = this.spacing / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);

            if (orientation == -1) {
                orientation = getOrientation(parent);
            }

            if (spanCount == -1) {
                spanCount = getTotalSpan(parent);
            }

            // childCount is the layout manager's item count, so in this screen it includes the
            // more/less toggle cell.
            int childCount = parent.getLayoutManager().getItemCount();
            int childIndex = parent.getChildAdapterPosition(view);
            int itemSpanSize = getItemSpanSize(parent, childIndex);
            int spanIndex = getItemSpanIndex(parent, childIndex);

                /* INVALID SPAN */
            if (spanCount < 1) return;

            setSpacings(outRect, parent, childCount, childIndex, itemSpanSize, spanIndex);
        }


        void setSpacings(Rect outRect, RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
            outRect.top = halfSpacing;
            outRect.bottom = halfSpacing;
            outRect.left = halfSpacing;
            outRect.right = halfSpacing;

            if (isTopEdge(parent, childCount, childIndex, itemSpanSize, spanIndex)) {
                outRect.top = spacing;
            }
            if (isLeftEdge(parent, childCount, childIndex, itemSpanSize, spanIndex)) {
                outRect.left = spacing;
            }
            if (isRightEdge(parent, childCount, childIndex, itemSpanSize, spanIndex)) {
                outRect.right = spacing;
            }
            if (isBottomEdge(parent, childCount, childIndex, itemSpanSize, spanIndex)) {
                outRect.bottom = spacing;
            }
        }

        /**
         * GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested first.
         * Otherwise a grid would report a span count of 1.
         */
        protected int getTotalSpan(RecyclerView parent) {
            RecyclerView.LayoutManager mgr = parent.getLayoutManager();
            if (mgr instanceof GridLayoutManager) {
                return ((GridLayoutManager) mgr).getSpanCount();
            } else if (mgr instanceof StaggeredGridLayoutManager) {
                return ((StaggeredGridLayoutManager) mgr).getSpanCount();
            } else if (mgr instanceof LinearLayoutManager) {
                return 1;
            }
            return -1;
        }

        protected int getItemSpanSize(RecyclerView parent, int childIndex) {
            RecyclerView.LayoutManager mgr = parent.getLayoutManager();
            if (mgr instanceof GridLayoutManager) {

                return ((GridLayoutManager) mgr).getSpanSizeLookup()
                        .getSpanSize(childIndex);

            } else if (mgr instanceof StaggeredGridLayoutManager
                    ||
                    mgr instanceof LinearLayoutManager) {
                return 1;
            }
            return -1;
        }

        protected int getItemSpanIndex(RecyclerView parent, int childIndex) {

            RecyclerView.LayoutManager mgr = parent.getLayoutManager();

            if (mgr instanceof GridLayoutManager) {

                // Asks the grid's SpanSizeLookup for the column index, which accounts for items
                // that span more than one column.
                return ((GridLayoutManager) mgr).getSpanSizeLookup()
                        .getSpanIndex(

                                childIndex, spanCount);

            } else if (mgr instanceof StaggeredGridLayoutManager) {
                // Staggered grids are treated as filling columns in order, so the column is the
                // position modulo the span count.
                return childIndex % spanCount;

            } else if (mgr instanceof LinearLayoutManager) {
                return 0;
            }

            return -1;
        }

        protected int getOrientation(RecyclerView parent) {
            RecyclerView.LayoutManager mgr = parent.getLayoutManager();
            if (mgr instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) mgr).getOrientation();
            } else if (mgr instanceof GridLayoutManager) {

                return ((GridLayoutManager) mgr).getOrientation();

            } else if (mgr instanceof StaggeredGridLayoutManager) {
                return ((StaggeredGridLayoutManager) mgr).getOrientation();
            }
            return VERTICAL;
        }

        boolean isLeftEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
            if (orientation == VERTICAL) {
                return spanIndex == 0;
            } else {
                // In a horizontal layout the first column of items is the left edge. The same
                // cumulative-span test as isTopEdge decides which items are in it.
                return (childIndex == 0 || isFirstItemEdgeValid(childIndex < spanCount, parent, childIndex));
            }
        }

        boolean isRightEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
            if (orientation == VERTICAL) {
                // In a vertical grid an item touches the right edge when its span ends at the last
                // column. With five columns, spanIndex 4 and size 1 give 4 + 1 == 5.
                return spanIndex + itemSpanSize == spanCount;
            } else { /* HORIZONTAL */
                return isLastItemEdgeValid(childIndex >= childCount - spanCount, parent, childCount, childIndex, spanIndex);
            }
        }

        boolean isTopEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
            if (orientation == VERTICAL) {
                return (childIndex == 0
                        || isFirstItemEdgeValid(childIndex < spanCount, parent, childIndex));
            } else { /* HORIZONTAL */
                return spanIndex == 0;
            }
        }

        boolean isBottomEdge(RecyclerView parent, int childCount, int childIndex, int itemSpanSize, int spanIndex) {
            if (orientation == VERTICAL) {
                // Only items among the last spanCount positions can be in the bottom row.
                // isLastItemEdgeValid then checks that the remaining items fit in this item's row.
                boolean isBottomEdge = childIndex >= childCount - spanCount;
                return isLastItemEdgeValid(isBottomEdge, parent, childCount, childIndex, spanIndex);
            } else { /* HORIZONTAL */
                return spanIndex + itemSpanSize == spanCount;
            }
        }


        /**
         * An item is in the first row only if it is among the first spanCount positions and the
         * spans of items 0 through it still fit in one row. With five columns of size 1, index 3
         * sums to 4, which is within 5, so it is in the first row. Index 5 is not among the first
         * five positions.
         */
        boolean isFirstItemEdgeValid(boolean isOneOfFirstItems, RecyclerView parent, int childIndex) {
            int totalSpanArea = 0;
            if (isOneOfFirstItems) {
                for (int i = childIndex; i >= 0; i--) {
                    totalSpanArea += getItemSpanSize(parent, i);
                }
            }
            return isOneOfFirstItems && totalSpanArea <= spanCount;
        }

        /**
         * Sums the spans from this item to the end and compares the total with the columns left in
         * its row. With 23 items in five columns, index 20 (spanIndex 0) has 3 items left, within
         * 5, so it is in the bottom row. Index 18 (spanIndex 3) has 5 items left, more than the 2
         * columns remaining, so it is not.
         */
        boolean isLastItemEdgeValid(boolean isOneOfLastItems, RecyclerView parent, int childCount, int childIndex, int spanIndex) {
            int totalSpanRemaining = 0;
            if (isOneOfLastItems) {
                for (int i = childIndex; i < childCount; i++) {
                    totalSpanRemaining += getItemSpanSize(parent, i);
                }

            }
            return isOneOfLastItems && totalSpanRemaining <= spanCount - spanIndex;
        }
    }

    /**
     * The last position always holds the more/less toggle cell, and every earlier position maps to
     * the same index in banks. selected keeps that index, or -1 before any pick.
     */
    public static class Adapter extends RecyclerView.Adapter<Adapter.BankViewHolder> {
        private static final String CHECKED = "c";
        private static final String UNCHECKED = "u";
        private final List<Bank> banks;
        boolean expanded = false;
        int selected = -1;

        Adapter(List<Bank> banks) {
            this.banks = banks;
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new BankViewHolder(inflater.inflate(R.layout.bank_picker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position, List<Object> payloads) {
            // With no payload, the base class falls back to the two-argument bind. A payload of
            // "c" or "u" only changes the icon's selected state without rebinding the image.
            if (payloads == null || payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                for (Object pl : payloads) {
                    if (CHECKED.equals(pl)) {
                        holder.icon.setSelected(true);
                    }
                    if (UNCHECKED.equals(pl)) {
                        holder.icon.setSelected(false);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {
            if (position == getItemCount() - 1) {
                holder.bindMoreLess();
            } else {
                holder.bind(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The toggle cell gets id -1. Banks use their numeric code, so bank codes must be
            // unique and parseable as long values.
            return (position == getItemCount() - 1) ? -1 : Long.parseLong(banks.get(position).getBankCode());
        }

        @Override
        public int getItemCount() {
            // When collapsed there are always 10 cells: the first nine banks plus the toggle at
            // position 9. This assumes at least nine banks. When expanded, every bank is shown
            // with the toggle after them.
            return expanded ? banks.size() + 1 : 10;
        }

        void setSelectedPosition(int selectedPosition) {
            selected = selectedPosition;
            // A full refresh rebinds every cell, so the old selection loses its selected state and
            // the new one gains it.
            notifyDataSetChanged();
        }

        void toggleMode() {
            expanded = !expanded;
            notifyDataSetChanged();
        }

        class BankViewHolder extends RecyclerView.ViewHolder {
            AspectRatioImageView icon;
            /**
             * Kept as a field of the holder because Picasso holds only a weak reference to a
             * Target. A local target could be collected before the bitmap arrives.
             */
            Target iconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Two drawables share the bitmap: the selected state shows it in full color,
                    // and every other state shows a grey copy at half alpha (saturation 0, alpha
                    // scale 0.5).
                    BitmapDrawable d1 = new BitmapDrawable(icon.getContext().getResources(), bitmap);
                    BitmapDrawable d2 = new BitmapDrawable(icon.getContext().getResources(), bitmap);
                    ColorMatrix desat = new ColorMatrix();
                    desat.setSaturation(0);
                    desat.setScale(1, 1, 1, .5f);
                    d2.setColorFilter(new ColorMatrixColorFilter(desat));
                    StateListDrawable d = new StateListDrawable();
                    d.addState(new int[]{android.R.attr.state_selected}, d1);
                    d.addState(StateSet.WILD_CARD, d2);
                    icon.setImageDrawable(d);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    icon.setImageDrawable(placeHolderDrawable);
                }
            };

            BankViewHolder(View view) {
                super(view);
                icon = (AspectRatioImageView) view.findViewById(R.id.icon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already-selected bank does nothing. Tapping the toggle flips
                        // its selected look and then expands or collapses the list. Tapping any
                        // other bank selects it.
                        int pos = getAdapterPosition();
                        int moreLessPos = getItemCount() - 1;
                        if (pos != selected) {
                            if (pos == moreLessPos) {
                                icon.setSelected(!icon.isSelected());
                                toggleMode();
                            } else {
                                setSelectedPosition(pos);
                            }
                        }
                    }
                });
            }

            void bind(int pos) {
                // Resets the background, scale type and color filter, because a recycled holder
                // may last have shown the toggle cell, which changes all three.
                icon.setBackgroundColor(0);
                icon.setScaleType(ImageView.ScaleType.FIT_XY);
                icon.clearColorFilter();
                Bank bank = banks.get(pos);
                Context cx = icon.getContext();
                Drawable d = PMBillers.getBankDrawable(cx, bank);
                if (d != null) {
                    // Cancels any pending remote load for this holder so that it cannot replace
                    // the local drawable after the view is reused.
                    Picasso.with(cx).cancelRequest(iconTarget);
                    icon.setImageDrawable(d);
                } else {
                    // The placeholder text wraps at 56 dp, and putting each word on its own line
                    // lets a long bank name fit the cell.
                    BankNameDrawable bd = new BankNameDrawable(icon.getContext(), Util.dptopx(icon.getContext(), 56),
                            bank.getBankName().replace(" ", "\n"));
                    Picasso.with(cx).load(bank.getActiveIcon()).placeholder(bd).into(iconTarget);
                }
                icon.setSelected(pos == selected);
            }

            void bindMoreLess() {
                icon.setBackgroundColor(Color.parseColor("#c2c2c2"));
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(R.drawable.bank_picker_more_less);
                icon.setColorFilter(Color.parseColor("#4FC042"), PorterDuff.Mode.SRC_IN);
                // The toggle's selected state follows expanded, so its drawable can show the more
                // or the less form.
                icon.setSelected(expanded);
            }
        }

    }
}
