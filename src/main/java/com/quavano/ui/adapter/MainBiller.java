/*
 * Plain data holder for one biller entry: title, alias, thumbnail path, verifiable, merchant code,
 * uni_id and bouquets, all strings with getters and setters. PayBillsAdapter reads title and alias
 * for filtering and routing, and rewrites the thumbnail path in place.
 */
package com.quavano.ui.adapter;

public class MainBiller {
	private String bouquets;
	private String title, alias,verifiable,merchant_code,uni_id;
	private String thumbnailUrl;

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public MainBiller() {
	}

	public MainBiller(String title, String alias, String thumbnailUrl,String verifiable) {
		this.alias = alias;
		this.verifiable = verifiable;
		this.thumbnailUrl = thumbnailUrl;
		this.title = title;
	}

	/**
	 * Same as the four-argument constructor, plus uni_id and merchant_code; bouquets stays null
	 * with either constructor.
	 */
	public MainBiller(String title, String alias, String thumbnailUrl,String verifiable,String uni_id,String merchant_code) {
		this.alias = alias;
		this.verifiable = verifiable;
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
