/*
 * Callback for an action on a wallet favourite at a list position.
 */
package com.quavano.ui.retrofit;

import com.quavano.ui.retrofit.walletfave.WalletSavedFave;

public interface onWalletSavedFaveActionListener {
    void onWalletSavedFaveAction(int position, WalletSavedFave fave, int action);
}
