/*
 * Abstract, so callers must subclass it; the constructor only passes the button to the parent
 * watcher.
 */
package com.velsalin.masterpass.qreader.ui.util;

import android.widget.Button;

/**
 * MasterPass twin of the quavano watcher.
 */
public abstract class EnableButtonOnConditionWatcher extends com.quavano.ui.retrofit.EnableButtonOnConditionWatcher {

    public EnableButtonOnConditionWatcher(Button button) {
        super(button);
    }
}
