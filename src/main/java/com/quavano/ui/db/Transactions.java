/*
 * Holder for one logged transaction's type, time and response, set once by the constructor. All
 * three are strings, so the time is stored as given, without parsing.
 */
package com.quavano.ui.db;

/**
 * One row of the transactions log.
 */
public class Transactions {

    String transactionType;
    String transactionTime;
    String transactionResponse;

    // constructor
    public Transactions(String transactionType, String transactionTime, String transactionResponse) {
        this.transactionType = transactionType;
        this.transactionTime = transactionTime;
        this.transactionResponse = transactionResponse;
    }
}
