/*
 * Callback for reacting when a single bouquet item is clicked.
 */
package com.quavano.ui.retrofit.respnse;

public interface BouquetItemClickListener {
    void onBouquetItemClick(BouquetItem bouquetItem);
}
