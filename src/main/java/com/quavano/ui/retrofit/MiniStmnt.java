/*
 * Fetches and displays a short account statement. showStOrError asks for a PIN in a dialog, and
 * doMiniSt sends it with the account details through Api.jsonReceiver. The success handler splits
 * the reply's message into entries, each shown as a formatted date and a coloured amount. The
 * Retrofit Api is built lazily by ensureApi and kept in a static field shared by every call.
 */
package com.quavano.ui.retrofit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavano.ui.R;
import com.quavano.ui.retrofit.payloads.MiniStPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MiniStmnt {
    private static Api api;
    /**
     * Finds dates such as 05/03/2021 or 05/03/21 anywhere in an entry.
     */
    private static Pattern datePattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{2,4}");
    /**
     * Needs a dot with digits after it, so 1,250.00 matches but a whole number like 1250 does not.
     */
    private static Pattern moneyPattern = Pattern.compile("[0-9,]+[.][0-9]+");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Output format without the year, so 05/03/2021 is shown as Mar, 05.
     */
    private static SimpleDateFormat dateF = new SimpleDateFormat("MMM, dd", Locale.US);

    public static void showStOrError(Context context, String alias, String phone) {
        ensureApi();
        // The positive button gets no listener here; one is attached in onShow, so the dialog
        // stays open until the code dismisses it.
        Dialog d = new AlertDialog.Builder(context)
                .setTitle("Please enter your pin")
                .setCancelable(true)
                .setView(LayoutInflater.from(context).inflate(R.layout.custom_input_dialog, null))
                .setPositiveButton("Ok", null).setNegativeButton("Cancel", null).create();

        // Dialog buttons and the inflated views can only be looked up once the dialog is shown.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                final Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                final EditText pinField = (EditText) d.findViewById(R.id.user__pin);
                ((TextView) d.findViewById(R.id.label)).setText("Enter your pin to get your recent transactions");
                pinField.addTextChangedListener(new DisableButtonOnCountTextWatcher(positiveButton, 4));
                // Starts disabled; the text watcher built with this button and 4 is attached just
                // above.
                positiveButton.setEnabled(false);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.hideKeyboard(context, positiveButton);
                        String enteredPin = pinField.getText().toString();
                        // The request is enqueued before the dialog closes, and the PIN is sent
                        // exactly as typed.
                        doMiniSt(context, alias, phone, enteredPin);
                        d.dismiss();
                    }
                });
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Button po = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                Util.hideKeyboard(context, po);
            }
        });
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Button po = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                Util.hideKeyboard(context, po);
            }
        });
        d.show();


    }

    private static void doMiniSt(final Context context, final String alias, String phone, String pin) {
        ensureApi();
        // Not cancelable, so the user waits for the reply; JsonResponseCallback shows it when
        // built and dismisses it on any outcome.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage(context.getString(R.string.progress_dialog_loading));
        // The account number is the alias minus its first six characters, so ABCDEF0123456789
        // gives 0123456789; an alias shorter than six characters makes substring throw.
        final String acn_no = alias.substring(6);
        MiniStPayload payload = new MiniStPayload(acn_no, phone, alias, pin);
        // Api declares msg as already encoded, so Retrofit sends this string without encoding it
        // again.
        String json = payload.toUrlRsaPayload();
        api.jsonReceiver(phone, json).enqueue(new JsonResponseCallback(context, pd) {
            @Override
            protected void onTransactionSuccess(JsonResponse res) {
                // Only the first line is used, and the text after its first colon is split on
                // semicolons into entries. For example, Recent: 05/03/2021 (1,000.00);06/03/2021
                // 500.00 gives two entries.
                String[] lines = res.getStatusMessage().split("\n");
                String[] headerAndBody = lines[0].split(":");
                String body = headerAndBody[1].trim();
                String[] entries = body.split(";");
                SpannableStringBuilder statement = new SpannableStringBuilder();
                String twoSpace = "  ";
                String ngnTwoSpace = "NGN  ";
                String newLine = System.getProperty("line.separator");


                for (String entry : entries) {
                    Matcher dateMatcher = datePattern.matcher(entry);
                    if (dateMatcher.find()) {
                        ParsePosition position = new ParsePosition(0);
                        Date date = dateFormat.parse(dateMatcher.group(), position);
                        // parse leaves the position at 0 when it fails, which shows No date
                        // instead of a formatted date.
                        statement.append(position.getIndex() != 0 ? dateF.format(date) : "No date");
                    }
                    Matcher moneyMatcher = moneyPattern.matcher(entry);
                    if (moneyMatcher.find()) {
                        statement.append(twoSpace);
                        statement.append(ngnTwoSpace);
                        // For the first sample entry the character before 1,000.00 is '(', giving
                        // the line Mar, 05, two spaces, NGN, two spaces, then 1,000.00 in red.
                        char charBefore = entry.charAt(moneyMatcher.start() - 1);
                        statement.append(getSpannedMoney(charBefore, moneyMatcher.group()));
                    }
                    // Every entry ends a line, even one with neither a date nor an amount.
                    statement.append(newLine);
                }

                new AlertDialog.Builder(context)
                        .setTitle("Mini-Statements for " + alias.substring(6))
                        .setMessage(statement)
                        .setPositiveButton("Ok", null).show();
            }

            // Amounts preceded by '(' are debits and shown in red, others in green
            private CharSequence getSpannedMoney(char charBefore, String group) {
                SpannableString res = new SpannableString(group);
                res.setSpan(new ForegroundColorSpan(charBefore == '(' ? 0xffff0000 : 0xff00ff00), 0, group.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return res;
            }
        });

    }

    /**
     * Builds the client once. The base URL is passed through Util.gatewayUrl, connect, read and
     * write timeouts are 120 seconds, and logging is set to NONE. The string converter is listed
     * before Gson, so Retrofit offers each type to it first.
     */
    private static void ensureApi() {
        if (api == null) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.NONE);
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Util.gatewayUrl(Api.BASE_URL))
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(120L, TimeUnit.SECONDS)
                            .readTimeout(120L, TimeUnit.SECONDS)
                            .writeTimeout(120L, TimeUnit.SECONDS)
                            .addInterceptor(logger).build())
                    .addConverterFactory(new StringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create()).build();
            api = retrofit.create(Api.class);
        }
    }
}
