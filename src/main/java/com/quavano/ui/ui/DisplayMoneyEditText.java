/*
 * An amount field that accepts digits only and, on every change, reformats the text as money with
 * thousands grouping and two decimals, treating the typed digits as minor units. A watcher
 * rewrites the text while detached from the view, so its own edit does not trigger it again.
 * getAmount strips the formatting back off.
 */
package com.quavano.ui.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.quavano.ui.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DisplayMoneyEditText extends AppCompatEditText {
    public DisplayMoneyEditText(Context context) {this(context, null);}
    public DisplayMoneyEditText(Context context, AttributeSet attrs) {this(context, attrs, R.attr.editTextStyle);}
    public DisplayMoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(watcher = new FormatAmountWatcher(this));
        // Runs the watcher once by hand so text set before it was attached, such as from layout
        // XML, gets formatted; empty text matches current and is left alone.
        watcher.onTextChanged(getText(), 0, 0, getText().length());
    }

    /**
     * Returns the amount in minor units, not the displayed value: "1,234.56" loses its commas and
     * dots to become "123456" and comes back as "123456.0", while empty text gives "0.0".
     */
    public Editable getAmount() {
        String separatorRegex = String.format("[%s,.]", "");
        String strAmount = (super.getText().toString()).replaceAll(separatorRegex, "");
        Double double_amount = strAmount.isEmpty() ? 0.0 : Double.parseDouble(strAmount);
        return Editable.Factory.getInstance().newEditable(String.valueOf(double_amount));
    }

    private static class FormatAmountWatcher implements TextWatcher {
        /**
         * Weak so the watcher does not keep the view alive; once the reference is cleared, changes
         * are ignored.
         */
        private final WeakReference<EditText> view;
        private final NumberFormat formatter;
        /**
         * Last text this watcher produced; a change that leaves the text equal to it is skipped.
         */
        private String current = "";
        /**
         * Guards against re-entry while setText runs.
         */
        private boolean isEditing = false;

        FormatAmountWatcher(EditText view) {
            this.view = new WeakReference<>(view);
            formatter = new DecimalFormat("#,###,##0.00");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!isEditing) {
                isEditing = true;
                EditText e = view.get();
                if(e != null) {
                    if(!s.toString().equals(current)){
                        // Digits are treated as minor units and shown with two decimals
                        e.removeTextChangedListener(this);
                        String separatorRegex = String.format("[%s,.]", "");
                        String strAmount = s.toString().replaceAll(separatorRegex, "");
                        Double result = strAmount.isEmpty() ? 0.0 : Double.parseDouble(strAmount);
                        // Example: typing 5 after "0.01" gives "0.015", which is stripped to 15,
                        // divided to 0.15 and shown as "0.15".
                        result = result/(100);
                        String formattedAmount = formatter.format(result);
                        current = formattedAmount;
                        e.setText(formattedAmount);
                        // The cursor goes to the end so the next digit is appended at the
                        // minor-unit end.
                        e.setSelection(formattedAmount.length());
                        e.addTextChangedListener(this);
                    }

                }

                isEditing = false;
            }
        }
        @Override
        public synchronized void afterTextChanged(Editable text) {}
    }
    FormatAmountWatcher watcher;
}
