/*
 * After each edit, enables the button only when the text length equals the count from the
 * constructor: with 4, four characters enable it, while three or five disable it.
 */
package com.quavano.ui.retrofit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Keeps the button enabled only while the text is exactly count characters long.
 */
public class DisableButtonOnCountTextWatcher implements TextWatcher {

    private final Button button;
    private final int count;

    public DisableButtonOnCountTextWatcher(Button button, int count) {
        this.button = button;
        this.count = count;
    }

    /**
     * In both empty callbacks the parameter count hides the field, so code added here must write
     * this.count.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        button.setEnabled(s.length() == count);
    }
}
