/*
 * A data plan with its product ID and amount; toString gives the list label, so name "1GB" with
 * amount "500" shows as "1GB for 500".
 */
package com.quavano.ui.retrofit.respnse;

import java.util.Locale;

/**
 * One data plan of a "&lt;network&gt;-dataplans" array: {"productID","amount","name"}.
 */
public class DataPlans {

    private String productID;
    private String amount;
    private String name;

    public String getProductID() {
        return productID;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s for %s", name, amount);
    }
}
