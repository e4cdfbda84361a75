/*
 * Base Retrofit callback that shows the progress dialog when it is created, dismisses it on any
 * outcome, and routes each reply by its status code. An error body goes to onResponseError. Status
 * 0 or any value of 1000 and up goes to onTransactionSuccess and an optional toast. Status 121
 * shows a non-cancelable alert whose button restarts at the Login screen, and any other status
 * goes to onTransactionFailure. Subclasses must supply onTransactionSuccess and may override the
 * other hooks, calling super on those marked CallSuper to keep the default alerts.
 */
package com.quavano.ui.retrofit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.CallSuper;
import android.widget.Toast;

import com.quavano.ui.Login;
import com.quavano.ui.retrofit.respnse.JsonResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T extends JsonResponse> implements Callback<T> {
    protected final Context context;
    protected final ProgressDialog pd;

    /**
     * Because the dialog is shown here, the callback should be built just before the call is
     * enqueued; a null dialog is allowed.
     */
    protected ApiCallback(Context context, ProgressDialog pd) {
        this.context = context;
        this.pd = pd;
        if (pd != null && (!pd.isShowing())) {
            pd.show();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Retrofit sets an error body for non-2xx replies, and in that case there is no converted
        // body to read.
        if (response.errorBody() != null) {
            onResponseError(response.errorBody());
        } else {
            T res = response.body();
            int status = res.getStatus();
            // For example, 0 and 1005 count as success, while 5 or the -1 that
            // JsonResponseAdapterFactory sets for non-object bodies reach onTransactionFailure.
            if (status == 0 || status >= 1000) {
                onTransactionSuccess(res);
                if (shouldShowSuccessToast()) {
                    Toast.makeText(context, "Transaction Successful", Toast.LENGTH_LONG).show();
                }
            } else if (status == 121) {
                new AlertDialog.Builder(context).setTitle("Unity Mobile").setCancelable(false)
                        .setMessage(res.getStatusMessage().replace("~", " "))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, Login.class);
                                // Starting Login as a new task and clearing the old one removes
                                // the current screens, so Back does not return to them.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }).show();
            } else {
                onTransactionFailure(res);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        t.printStackTrace();
        onNetworkFailure(t);
    }

    protected boolean shouldShowSuccessToast() {
        return true;
    }

    @CallSuper
    protected void onTransactionFailure(T res) {
        new AlertDialog.Builder(context)
                .setMessage(res.getStatusMessage().replace("Invalid login params", "Invalid Phone Number or Password"))
                .setPositiveButton("OK", null).show();
    }

    @CallSuper
    protected void onResponseError(ResponseBody errorBody) {
        try {
            // The body is read only to consume it; its text is discarded and a generic message is
            // shown instead.
            errorBody.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(context)
                .setTitle("Transaction failed.")
                .setMessage("An error occured, Please try again later")
                .setPositiveButton("Ok", null).show();
    }

    @CallSuper
    protected void onNetworkFailure(Throwable t) {
        new AlertDialog.Builder(context)
                .setTitle("Connection Error")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }

    protected abstract void onTransactionSuccess(T res);
}
