/*
 * Mutable holder for one bank beneficiary, filled field by field through setters. The fields are
 * package-private and have no getters, so only code in this package can read them.
 */
package com.quavano.ui.db;

/**
 * One saved bank beneficiary.
 */
public class BankAccounts {

    String accountNumber;
    String accountName;
    String phoneNumber;
    String bankCode;

    // Empty constructor
    public BankAccounts() {

    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
