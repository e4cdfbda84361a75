/*
 * Scans a QR code with the camera, checks it, asks for an amount and a 4-character PIN, and sends
 * a payment request to the gateway. onCreate builds the HTTP client and reads the payer details
 * from the Intent. The scanner's handleResult checks tags, lengths and CRC, then opens either the
 * PIN dialog or an error dialog. sendPayload posts the serialized payload and shows the server's
 * message. The Finisher and Resumer listeners are created on the first scan; they answer dialog
 * buttons and cancels by closing the screen or resuming scanning.
 */
package com.velsalin.masterpass.qreader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velsalin.masterpass.qreader.network.Api;
import com.velsalin.masterpass.qreader.network.JsonResponse;
import com.velsalin.masterpass.qreader.network.MasterPassPayload;
import com.velsalin.masterpass.qreader.network.StringConverterFactory;
import com.velsalin.masterpass.qreader.security.CRC;
import com.velsalin.masterpass.qreader.security.Encryptionist;
import com.velsalin.masterpass.qreader.ui.util.EnableButtonOnConditionWatcher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.helper.AlertHelper;
import com.quavano.ui.model.EtzModel;
import com.quavano.ui.model.NumberTextWatcher;
import com.quavano.ui.retrofit.JsonResponseAdapterFactory;
import com.quavano.ui.util.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MasterPassQRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    public static final String TAG = MasterPassQRActivity.class.getSimpleName();
    private ZXingScannerView mScannerView;
    /**
     * Both listeners start null and are created in handleResult before any dialog that uses them
     * can be shown.
     */
    Resumer resumer;
    Finisher finisher;
    /**
     * Requires tags 00, 0A, 0B, 0C, 0D, 0E and A9 in that order, with at least one character
     * before 00 and after each tag; the whole string must match.
     */
    Pattern pattern = Pattern.compile("[\\d\\w ]+00[\\d\\w ]+0A[\\d\\w\\s\\W ]+0B[\\d\\w ]+0C[\\d\\w\\s\\W ]+0D[\\d\\w ]+0E[\\d\\w ]+A9[\\d\\w ]+");
    private String appid;

    private String alias;
    private String phone;
    private String acc_no;


    @Inject
    Api api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();

        logger.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Adds a Bearer Authorization header to every request, reading the stored app token each
        // time so a newer token is picked up.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Authorization", "Bearer " + Util.retriveStringData(MasterPassQRActivity.this, "apptoken"))
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        }).connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Lenient parsing accepts loosely formed JSON replies.
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapterFactory(new JsonResponseAdapterFactory())
                .create();

        // Retrofit asks converter factories in the order they were added, so the string converter
        // gets the first chance before Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.gatewayUrl(Api.BASE_URL)).client(client)
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // api is assigned from this Retrofit instance, so network calls use the client built
        // above.
        api = retrofit.create(Api.class);

        Intent intent = getIntent();
        // Extra names match the MasterPass key constants. App id is optional, and a missing phone,
        // alias or account closes the screen with a toast.
        if(intent.hasExtra("key phone") && intent.hasExtra("key alias") && intent.hasExtra("key account num")) {
            appid = intent.getStringExtra("key appid");
            phone = intent.getStringExtra("key phone");
            alias = intent.getStringExtra("key alias");
            acc_no = intent.getStringExtra("key account num");

            if(appid == null){
                appid = EtzModel.appID;
            }

            // Limits decoding to QR codes only.
            ArrayList<BarcodeFormat> formats = new ArrayList<>(1);
            formats.add(BarcodeFormat.QR_CODE);
            mScannerView = new ZXingScannerView(this);
            mScannerView.setFormats(formats);
            setContentView(mScannerView);

        }
        else{
            Toast.makeText(this,"Cannot load. No phone or account number.",Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // mScannerView stays null when onCreate finished early, which is why the lifecycle methods
        // check it.
        if (mScannerView != null) mScannerView.stopCamera();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mScannerView != null) {
            // Setting the handler before starting the camera routes each decoded code to
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }
    @Override
    public void onPause() {
        if (mScannerView != null) mScannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void handleResult(Result result) {
        // The listeners are made once and reused for all later scans.
        if(resumer == null)
            resumer = new Resumer(mScannerView,this);
        if(finisher == null)
            finisher = new Finisher(this);
        String qr = result.getText();
        // Invalid codes offer a re-scan; valid ones read the payee name from the 0A field for the
        // dialog title.
        if(!isValidQR(qr)){
            showError();
        }
        else{
            showPinAmountDialog(getName(qr),qr);
        }
    }

    private boolean isValidQR(String qr){
        // The checks run in order and stop at the first failure. A non-numeric length field throws
        // NumberFormatException, which counts as invalid.
        try {
            return validateTagsAvailable(qr) && validateLengthsCorrect(qr) && validateCrc(qr);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private boolean validateTagsAvailable(String qr) {
        return pattern.matcher(qr).matches();
    }

    /**
     * Each tag's value must end before the next tag starts. Positions come from the first
     * occurrence of each tag text. The 00 field uses a fixed length of 15, while the others read a
     * two-digit decimal length after the tag; the A9 field itself is not measured.
     */
    private boolean validateLengthsCorrect(String qr){
        boolean valid = false;

        int[] arr = new int[]{
                qr.indexOf("00"),
                qr.indexOf("0A"),
                qr.indexOf("0B"),
                qr.indexOf("0C"),
                qr.indexOf("0D"),
                qr.indexOf("0E"),
                qr.indexOf("A9"),
        };

        // Six iterations check the pairs from 00 to 0A through 0E to A9, using arr[i+1] as the end
        // bound.
        for (int i = 0; i < 6; i++) {
            int len;
            if(i == 0) {
                len = 15;
            }
            else{
                len = getLength(qr,arr[i]);
            }
            boolean pass = isLengthValid(len,arr[i],arr[i+1]);
            if(!pass){
                return valid;
            }
        }

        valid = true;
        return valid;
    }

    private boolean isLengthValid(int len, int start, int end) {
        // The value starts after the 2-character tag and the 2-digit length. With 0A at 20 and
        // length 05, the value spans 24 to 28, which passes only if 0B sits after 28.
        return (start + 4 + (len-1)) < end;
    }
    private int getLength(String qr, int tagPos){
        // Reads the two characters after the tag as a decimal length; letters throw
        // NumberFormatException.
        return Integer.parseInt(qr.substring(tagPos+2,tagPos+4));
    }

    private boolean validateCrc(String qr) {
        // The last four characters are the hexadecimal CRC-CCITT of everything before them,
        // computed over the default-charset bytes.
        int len = qr.length();

        String data = qr.substring(0,len - 4);
        String dataCrc = qr.substring(len - 4,len);

        int crc = CRC.ccitt(data.getBytes());
        // Zero-padded lowercase hex, so a CRC of 0x0A3F becomes 0a3f, and the case-insensitive
        // comparison also accepts 0A3F.
        String computeCrc = String.format("%04x",crc);

        return dataCrc.equalsIgnoreCase(computeCrc);
    }

    /**
     * Uses the first 0A and its two-digit length, so 0A05HELLO0B yields HELLO.
     */
    private String getName(String qr) {
        int pos = qr.indexOf("0A");
        int count = Integer.parseInt(qr.substring(pos+2,pos+4));
        return qr.substring(pos+4,pos+4+count);
    }

    private void showError(){
        // Re-scan and cancelling resume the scanner; Cancel closes the screen.
        new AlertDialog.Builder(this).setCancelable(true)
                .setTitle("Pay with MasterPass")
                .setMessage("Please scan a valid QR Code.")
                .setPositiveButton("Re-scan", resumer)
                .setNegativeButton("Cancel",finisher)
                .setOnCancelListener(resumer).show();
    }

    private void showPinAmountDialog(final String name, final String qr){
        // Ok gets a null listener here and a replacement click listener in onShow, because the
        // buttons exist only after show; that listener dismisses the dialog itself.
        Dialog d = new AlertDialog.Builder(this)
                .setTitle("Pay to " + name)
                .setView(R.layout.pin_amount)
                .setPositiveButton("Ok",null)
                .setNegativeButton("Cancel",finisher)
                .setOnCancelListener(finisher)
                .create();
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final AlertDialog d = (AlertDialog)dialog;
                final Button po = d.getButton(DialogInterface.BUTTON_POSITIVE);
                final EditText pinE = (EditText) d.findViewById(R.id.pin);
                final EditText amountE = (EditText) d.findViewById(R.id.amount);

                amountE.addTextChangedListener(new NumberTextWatcher(amountE));

                if(pinE != null && amountE != null) {
                    // Ok stays disabled until the amount is non-empty and the PIN has exactly four
                    // characters; both fields share one watcher.
                    po.setEnabled(false);
                    TextWatcher watcher = new EnableButtonOnConditionWatcher(po){
                        @Override
                        protected boolean enableButonWhen() {
                            return !TextUtils.isEmpty(amountE.getText()) && pinE.getText().length() == 4;
                        }
                    };
                    amountE.addTextChangedListener(watcher);
                    pinE.addTextChangedListener(watcher);
                    po.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The amount is trimmed here and its commas are removed in
                            // sendPayload; the PIN is passed as typed.
                            sendPayload(name,qr,amountE.getText().toString().trim(),pinE.getText().toString());
                            d.dismiss();
                        }
                    });
                }

            }
        });
        d.show();
    }

    /**
     * Blocks input with a non-cancelable progress dialog and scrambles the PIN with the phone
     * number. It serializes the payload with Gson and sends it as the msg query, with the phone as
     * id. Every reply path dismisses the progress dialog before showing its own message.
     */
    private void sendPayload(String name, String qrData, String amount, String pin){
        final ProgressDialog pd = new ProgressDialog(MasterPassQRActivity.this);
        pd.setCancelable(false);
        pd.setMessage("Initiating Payment...");
        pd.show();

        // Removes grouping commas, so 1,250.50 becomes 1250.50.
        String s = amount.replace(",","");
        String pinStr = Encryptionist.scramblePin(pin,phone);
        String trimmedPin = pinStr.trim();
        MasterPassPayload payload = new MasterPassPayload(appid,alias,acc_no,phone,s,trimmedPin,qrData);
        // HTML escaping is off so characters such as = and < stay literal in the JSON; the msg
        // query is sent as is, without percent-encoding.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String dataJson = gson.toJson(payload);

        Call<JsonResponse> call = api.masterpassTransfer(phone,dataJson);

        call.enqueue(new retrofit2.Callback<JsonResponse>() {
            @Override
            public void onResponse(Call<JsonResponse> call, retrofit2.Response<JsonResponse> response) {
                // With no error body, the status field decides the outcome: 0 or 1000 and above is
                // success.
                if (response.errorBody() == null) {
                    JsonResponse res = response.body();
                    int status = res.getStatus();
                    if (status == 0 || status >= 1000) {
                        if (pd != null && pd.isShowing()){
                            pd.dismiss();
                        }

                        // Success shows the server message; Ok or cancel closes the screen.
                        new AlertDialog.Builder(MasterPassQRActivity.this)
                                .setTitle("WalletApp")
                                .setMessage(res.getStatusMessage())
                                .setPositiveButton("Ok", finisher)
                                .setOnCancelListener(finisher).show();
                    } else {
                        // Status 41 and every other failure status show the message in a
                        // non-cancelable dialog whose Ok opens Login and closes this screen.
                        if(status == 41) {

                            if (pd != null && pd.isShowing()){
                                pd.dismiss();
                            }


                            new AlertDialog.Builder(MasterPassQRActivity.this)
                                    .setTitle("WalletApp")
                                    .setMessage(res.getStatusMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(MasterPassQRActivity.this,Login.class);
                                            startActivity(intent);
                                            MasterPassQRActivity.this.finish();
                                        }
                                    }).setOnCancelListener(finisher).show();

                        }
                        else{

                            Log.v(TAG,"" + status);

                            if (pd != null && pd.isShowing()){
                                pd.dismiss();
                            }

                            new AlertDialog.Builder(MasterPassQRActivity.this)
                                    .setTitle("WalletApp")
                                    .setMessage(res.getStatusMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(MasterPassQRActivity.this,Login.class);
                                            startActivity(intent);
                                            MasterPassQRActivity.this.finish();
                                        }
                                    }).setOnCancelListener(finisher).show();
                        }
                    }
                } else {
                    // The error body case shows an alert and leaves this screen open.
                    pd.dismiss();
                    AlertHelper.Alert("Server error. Please try again.", MasterPassQRActivity.this);
                }
            }

            @Override
            public void onFailure(Call<JsonResponse> call, Throwable t) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                Log.v("Throwable",t.toString());
                // Network failures close the screen on Ok.
                new AlertDialog.Builder(MasterPassQRActivity.this)
                        .setTitle("Network or Server error")
                        .setCancelable(false)
                        .setMessage("Please check your internet connection and try again.")
                        .setPositiveButton("OK", finisher).setOnCancelListener(finisher).show();
            }
        });
    }

    /**
     * Every callback finishes the activity. The weak reference lets the activity be collected even
     * while a dialog still holds this listener, and a cleared reference makes each callback do
     * nothing.
     */
    private static class Finisher implements DialogInterface.OnClickListener,
            DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
        final WeakReference<Activity> activityRef;

        private Finisher(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (activityRef.get() != null)
                activityRef.get().finish();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activityRef.get() != null)
                activityRef.get().finish();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (activityRef.get() != null)
                activityRef.get().finish();
        }
    }

    /**
     * Each callback resumes the camera preview with the stored handler so the scanner can deliver
     * another result; it does nothing if either weak reference has been cleared.
     */
    private static class Resumer implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener , DialogInterface.OnCancelListener{
        WeakReference<ZXingScannerView> scannerRef;
        WeakReference<ZXingScannerView.ResultHandler> handlerRef;
        private Resumer(ZXingScannerView scanner, ZXingScannerView.ResultHandler handler){
            scannerRef = new WeakReference<ZXingScannerView>(scanner);
            handlerRef = new WeakReference<ZXingScannerView.ResultHandler>(handler);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if(handlerRef.get() != null && scannerRef.get() != null)
                scannerRef.get().resumeCameraPreview(handlerRef.get());
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(handlerRef.get() != null && scannerRef.get() != null)
                scannerRef.get().resumeCameraPreview(handlerRef.get());
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if(handlerRef.get() != null && scannerRef.get() != null)
                scannerRef.get().resumeCameraPreview(handlerRef.get());
        }
    }
}
