package com.quavano.ui.retrofit.payloads;

import java.util.Locale;

/**
 * One internet plan of a plan biller's reply: {"name","amount"}.
 */
public class InternetPlans {

    private String name;
    private String amount;

    public String getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s for %s", name, amount);
    }
}
