/*
 * Callback for an action on a saved favourite at a list position.
 */
package com.quavano.ui.retrofit;

import com.quavano.ui.retrofit.fave.SavedFave;

public interface onSavedFaveActionListener {
    void onSavedFaveAction(int position, SavedFave fave, int action);
}
