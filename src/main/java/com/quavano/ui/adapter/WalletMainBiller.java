/*
 * Holds the data for one wallet biller: a title that names its category, an alias that names the
 * biller, an icon path and a few extra string attributes. Every field is a plain string reached
 * through a getter and a setter.
 */
package com.quavano.ui.adapter;

public class WalletMainBiller {

    private String title;
    private String alias;
    /**
     * The adapter rewrites this field in place to the file name after the last slash, or to "" if
     * reading it fails.
     */
    private String thumbnailUrl;
    private String verifiable;
    private String uni_id;
    private String merchant_code;
    /**
     * Neither constructor sets this field, so it stays null until setBouquets is called.
     */
    private String bouquets;

    public WalletMainBiller() {
    }

    /**
     * The four-argument form leaves uni_id, merchant_code and bouquets null; the six-argument form
     * adds the first two.
     */
    public WalletMainBiller(String title, String alias, String thumbnailUrl, String verifiable) {

        this.alias = alias;
        this.verifiable=verifiable;
        this.thumbnailUrl = thumbnailUrl;
        this.title = title;
    }
    public WalletMainBiller(String title, String alias, String thumbnailUrl, String verifiable, String uni_id, String merchant_code) {

        this.alias = alias;
        this.verifiable=verifiable;
        this.thumbnailUrl = thumbnailUrl;
        this.title = title;
        this.uni_id=uni_id;
        this.merchant_code=merchant_code;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVerifiable() {
        return verifiable;
    }

    public void setVerifiable(String verifiable) {
        this.verifiable = verifiable;
    }

    public String getUni_id() {
        return uni_id;
    }

    public void setUni_id(String uni_id) {
        this.uni_id = uni_id;
    }

    public String getMerchant_code() {
        return merchant_code;
    }

    public void setMerchant_code(String merchant_code) {
        this.merchant_code = merchant_code;
    }

    public String getBouquets() {
        return bouquets;
    }

    public void setBouquets(String bouquets) {
        this.bouquets = bouquets;
    }
}
