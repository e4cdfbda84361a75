/*
 * Shows a modal alert with one OK button built on CustomDialog, through three overloads that
 * differ in title and button slot, with the third also forwarding the click to a caller-supplied
 * listener. Each call stores its newly created dialog in the static dialog field, replacing the
 * previous one.
 */
package com.quavano.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class AlertedHelper {
    static CustomDialog dialog = null;
    private static AlertDialog.Builder builder = null;

    public static void Alert(String msg, Context context) {

        Button butOK = new Button(context);
        butOK.setText(context.getResources().getString(android.R.string.ok));
        final CustomDialog shown = new CustomDialog(context, "UNITY WALLET",
                msg, butOK, null,
                null);
        dialog = shown;
        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog that owns this button.
                shown.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * The caller's title replaces the fixed title, and the button goes into the second slot of
     * CustomDialog.
     */
    public static void Alert(String title, String msg, Context context) {

        Button butOK = new Button(context);
        butOK.setText(context.getResources().getString(android.R.string.ok));
        dialog = new CustomDialog(context, title,
                msg, null, butOK,
                null);
        dialog.show();

        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * If clickListener is null, the click only dismisses the alert.
     */
    public static void Alert(String msg, Context context, final View.OnClickListener clickListener) {

        Button butOK = new Button(context);
        butOK.setText(context.getResources().getString(android.R.string.ok));
        dialog = new CustomDialog(context, "UNITY WALLET",
                msg, null, butOK,
                null);
        dialog.show();
        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The caller's listener receives the OK button as its view argument, after the
                // dialog has already been dismissed.
                if(clickListener!=null)
                    clickListener.onClick(v);
            }
        });
    }
}
