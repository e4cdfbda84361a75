package com.quavano.ui.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Shows an amount with thousands commas as it is typed ("1500" becomes "1,500"; "1250.5" becomes
 * "1,250.5"). Callers strip the commas before sending.
 */
public class NumberTextWatcher implements TextWatcher {

    private final DecimalFormat format = new DecimalFormat("#,###");
    private final EditText editText;

    public NumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String plain = s.toString().replace(",", "");
        if (plain.isEmpty()) {
            return;
        }
        int dot = plain.indexOf('.');
        String whole = dot < 0 ? plain : plain.substring(0, dot);
        String fraction = dot < 0 ? "" : plain.substring(dot);
        String formatted;
        try {
            formatted = (whole.isEmpty() ? "" : format.format(Long.parseLong(whole))) + fraction;
        } catch (NumberFormatException e) {
            return;
        }
        if (!formatted.equals(s.toString())) {
            // The listener is removed while the text is replaced, so this method is not re-entered.
            editText.removeTextChangedListener(this);
            int fromEnd = s.length() - editText.getSelectionEnd();
            editText.setText(formatted);
            editText.setSelection(Math.max(0, Math.min(formatted.length(), formatted.length() - fromEnd)));
            editText.addTextChangedListener(this);
        }
    }
}
