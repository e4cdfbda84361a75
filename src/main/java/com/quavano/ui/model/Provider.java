/*
 * Read-only holder of one biller's name, alias, icon, payment type and verify value. toString
 * includes only name and alias, so the other three never appear in its string form.
 */
package com.quavano.ui.model;

/**
 * One biller of pmbillers.json.
 */
public class Provider {

    private String name;
    private String alias;
    private String activeicon;
    private String payment_type;
    private String verify;

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getActiveicon() {
        return activeicon;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getVerify() {
        return verify;
    }

    @Override
    public String toString() {
        return "Provider [name=" + name + ", alias=" + alias + "]";
    }
}
