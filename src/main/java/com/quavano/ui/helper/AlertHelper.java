/*
 * Shows a modal alert with one OK button built on CustomDialog, through three overloads: a fixed
 * title with the button in the first slot, a caller-given title with the button in the second
 * slot, and a fixed title that also forwards the click to a caller's listener. Every call replaces
 * the static dialog field with the dialog it just created.
 */
package com.quavano.ui.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class AlertHelper {
    static CustomDialog dialog = null;
    private static AlertDialog.Builder builder = null;

    public static void Alert(String msg, Context context) {

        // The button is new on each call; a view can have only one parent, so it must not be
        // reused across dialogs.
        Button butOK = new Button(context);
        butOK.setText(context.getResources().getString(android.R.string.ok));
        dialog = new CustomDialog(context, "UNITY MOBILE",
                msg, butOK, null,
                null);

        final CustomDialog shown = dialog;
        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog this button belongs to, even if another alert opened
                // since.
                shown.dismiss();
            }
        });

        dialog.show();

    }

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
     * On a click the dialog is dismissed before the caller's listener runs, and a null listener
     * simply closes the alert.
     */
    public static void Alert(String msg, Context context, final View.OnClickListener clickListener) {

        Button butOK = new Button(context);
        butOK.setText(context.getResources().getString(android.R.string.ok));
        dialog = new CustomDialog(context, "UNITY MOBILE",
                msg, null, butOK,
                null);

        // Showing before attaching the listener is harmless, because clicks are delivered on the
        // UI thread after this method returns.
        dialog.show();

        butOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(clickListener!=null) clickListener.onClick(v);
            }
        });

    }
}
