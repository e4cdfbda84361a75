/*
 * Builds a dialog with no title bar and a transparent window background, whose content comes from
 * a layout chosen by the constructor. Every constructor first requests the window feature, then
 * sets the content view, then looks up views. The Android framework requires this order, because
 * requesting a feature after content is set throws. Constructors that take buttons style up to
 * three caller-made buttons the same way and add the non-null ones to button_area in argument
 * order. The caller keeps ownership of click handling: this class sets no listeners, so each
 * button must get its own listener to dismiss the dialog.
 */
package com.quavano.ui.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavano.ui.R;

public class CustomDialog extends Dialog {
    /**
     * Minimum button width in dp, converted to pixels in the constructors. Field initializers run
     * once super(context) returns, so the value is already 50 when the constructor bodies read it.
     */
    int minimumWidth = 50;

    /**
     * Uses the confirmation layout and sets only its title.
     */
    public CustomDialog(Context context, String title) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.confirmation);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) findViewById(R.id.alertTitle);
        tv_title.setText(title);

        Button but1 = (Button) findViewById(R.id.btnSure);
        Button but2 = (Button) findViewById(R.id.btnCancel);

        //some layout setups
        but1.setVisibility(View.INVISIBLE);
        // INVISIBLE rather than GONE, so both buttons keep their space in the layout while hidden.
        but2.setVisibility(View.INVISIBLE);

    }

    /**
     * Puts a caller-supplied view in the scroll area in place of a text message.
     */
    public CustomDialog(Context context, String title, View message_content, Button button1, Button button2, Button button3) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) findViewById(R.id.alertTitle);
        tv_title.setText(title);

        ScrollView messageParentScroll = (ScrollView) this.findViewById(R.id.scrollView);
        // The scroll view is cleared first, since a ScrollView accepts only one direct child and
        // addView would throw on a second.
        messageParentScroll.removeAllViews();
        messageParentScroll.addView(message_content);

        LinearLayout but_area = (LinearLayout) findViewById(R.id.button_area);

        Resources r = context.getResources();
        // Converts 50 dp to pixels for this screen's density. At a density of 2.0 this gives
        // 100.0, and the later (int) cast truncates any fraction.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minimumWidth, r.getDisplayMetrics());

        //if must add some buttons
        if (button1 != null) {
            button1.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            button1.setMinimumWidth((int) px);
            button1.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn));
            button1.setTextColor(Color.WHITE);
            // Adding a button that already has a parent throws IllegalStateException, so each
            // Button instance can belong to only one dialog.
            but_area.addView(button1);
        }
        if (button2 != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Adds a 2 px bottom margin under the second button, and under the third button below,
            // but not under the first.
            params.setMargins(0, 0, 0, 2);
            button2.setLayoutParams(params);
            button2.setMinimumWidth((int) px);
            button2.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn));
            button2.setTextColor(Color.WHITE);
            but_area.addView(button2);
        }

        if (button3 != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 2);
            button3.setLayoutParams(params);
            button3.setMinimumWidth((int) px);
            button3.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn));
            button3.setTextColor(Color.WHITE);
            but_area.addView(button3);
        }

    }

    /**
     * Sets only the title, in black, on the custom_dialog layout, and adds no message or buttons.
     */
    public CustomDialog(Context context, String title, String rr) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) findViewById(R.id.alertTitle);
        tv_title.setText(title);
        tv_title.setTextColor(Color.BLACK);

    }

    /**
     * Fills the layout's message TextView with plain text, then adds up to three buttons.
     */
    public CustomDialog(Context context, String title, String message, Button button1, Button button2, Button button3) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_title = (TextView) findViewById(R.id.alertTitle);
        tv_title.setText(title);

        TextView tv_message = (TextView) findViewById(R.id.message);
        tv_message.setText(message);

        LinearLayout but_area = (LinearLayout) findViewById(R.id.button_area);

        Resources r = context.getResources();
        // Same dp-to-pixel conversion as the view-content constructor, giving 100 px at a density
        // of 2.0.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minimumWidth, r.getDisplayMetrics());

        //if must add some buttons
        if (button1 != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first button gets a 3 px bottom margin in this constructor; the other two
            // have none.
            params.setMargins(0,0,0,3);
            button1.setLayoutParams(params);
            button1.setMinimumWidth((int) px);
            button1.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn));
            button1.setTextColor(Color.WHITE);
            but_area.addView(button1);
            but_area.requestLayout();
        }
        if (button2 != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            button2.setLayoutParams(params);
            button2.setMinimumWidth((int) px);
            button2.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn));
            button2.setTextColor(Color.WHITE);
            but_area.addView(button2);
        }

        if (button3 != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            button3.setLayoutParams(params);
            button3.setMinimumWidth((int) px);
            button3.setBackgroundColor(context.getResources().getColor(R.color.dialog_btn));
            button3.setTextColor(Color.WHITE);
            but_area.addView(button3);
        }

    }
}
