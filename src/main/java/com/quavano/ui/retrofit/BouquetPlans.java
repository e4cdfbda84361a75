/*
 * Plain holder for a bouquet plan's name, ID and amount, all kept as strings.
 */
package com.quavano.ui.retrofit;

import java.util.Locale;

public class BouquetPlans {
    private String bouquetName;
    private String bouquetID;
    private String amount;

    public String getBouquetName() {
        return bouquetName;
    }

    public void setBouquetName(String bouquetName) {
        this.bouquetName = bouquetName;
    }

    public String getBouquetID() {
        return bouquetID;
    }

    public void setBouquetID(String bouquetID) {
        this.bouquetID = bouquetID;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


    @Override
    public String toString() {
        // Gives a display label: name Basic with amount 1500 yields "Basic for 1500", and a null
        // field prints as null.
        return String.format(Locale.US, "%s for %s", bouquetName, amount);
    }
}
