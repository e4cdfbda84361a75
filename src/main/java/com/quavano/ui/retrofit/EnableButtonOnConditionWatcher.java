/*
 * Subclasses supply the condition, and afterTextChanged passes its result to the button after
 * every edit; the other two callbacks do nothing.
 */
package com.quavano.ui.retrofit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * After each text change the button is enabled exactly when enableButonWhen() holds.
 */
public abstract class EnableButtonOnConditionWatcher implements TextWatcher {

    private final Button button;

    public EnableButtonOnConditionWatcher(Button button) {
        this.button = button;
    }

    protected abstract boolean enableButonWhen();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing sets the button before the first edit, so its starting state is whatever the
        // layout or caller set.
        button.setEnabled(enableButonWhen());
    }
}
