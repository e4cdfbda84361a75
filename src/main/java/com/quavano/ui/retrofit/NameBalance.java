package com.quavano.ui.retrofit;

/**
 * First line of the BNP reply: {"customerName":"...","balance":"150000.50"}.
 */
public class NameBalance {

    private String customerName;
    private String balance;

    public String getCustomerName() {
        return customerName;
    }

    public String getBalance() {
        return balance;
    }
}
