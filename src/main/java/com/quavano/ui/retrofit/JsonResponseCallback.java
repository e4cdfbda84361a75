/*
 * Retrofit callback for JsonResponse replies that shows the progress dialog on creation and
 * dismisses it on every outcome. A successful reply with status 0 or at least 1000 goes to
 * onTransactionSuccess, and any other status goes to onTransactionFailure. A non-2xx reply goes to
 * onResponseError, and a transport failure goes to onNetworkFailure. Unlike ApiCallback, it has no
 * special case for status 121, shows no success toast by default, and passes the Call to its
 * failure hooks.
 */
package com.quavano.ui.retrofit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.widget.Toast;

import com.quavano.ui.retrofit.respnse.JsonResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class JsonResponseCallback implements Callback<JsonResponse> {
    protected final Context context;
    protected final ProgressDialog pd;

    protected JsonResponseCallback(Context context, ProgressDialog pd) {
        this.context = context;
        this.pd = pd;
        if (pd != null && (!pd.isShowing())) {
            pd.show();
        }
    }

    @Override
    public void onResponse(Call<JsonResponse> call, Response<JsonResponse> response) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (response.isSuccessful() && response.errorBody() == null) {
            JsonResponse res = response.body();
            int status = res.getStatus();
            // A -1 status set by JsonResponseAdapterFactory for a non-object body lands in
            // onTransactionFailure, which shows that raw text.
            if (status == 0 || status >= 1000) {
                onTransactionSuccess(res);
                if (shouldShowSuccessToast()) {
                    Toast.makeText(context, "Transaction Successful", Toast.LENGTH_LONG).show();
                }
            } else {
                onTransactionFailure(call, res);
            }
        } else {
            onResponseError(response.errorBody());
        }
    }

    @Override
    public void onFailure(Call<JsonResponse> call, Throwable t) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        t.printStackTrace();
        onNetworkFailure(call, t);
    }

    protected boolean shouldShowSuccessToast() {
        // Subclasses return true to get the Transaction Successful toast.
        return false;
    }

    protected abstract void onTransactionSuccess(JsonResponse res);

    @CallSuper
    protected void onTransactionFailure(Call<JsonResponse> call, JsonResponse res) {
        // Swaps the server's login error phrase for wording aimed at the user; other messages are
        // shown unchanged.
        new AlertDialog.Builder(context)
                .setMessage(res.getStatusMessage().replace("Invalid login params", "Invalid Phone Number or Password"))
                .setPositiveButton("OK", null).show();

    }

    @CallSuper
    protected void onResponseError(ResponseBody errorBody) {
        // Kept only when reading the error body throws; otherwise the body text itself is shown.
        String errorMsg = "Server error. Please retry the operation again.";
        try {
            errorMsg = errorBody.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Invalid response");
        // Long bodies are cut for the alert, so 250 characters become the first 100 plus "...".
        if (errorMsg.length() > 100) {
            errorMsg = errorMsg.substring(0, 100) + "...";
        }
        builder.setMessage(errorMsg)
                .setPositiveButton("Ok", null)
                .show();
    }

    @CallSuper
    protected void onNetworkFailure(Call<JsonResponse> call, Throwable t) {
        new AlertDialog.Builder(context)
                .setTitle("Connection Error")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
