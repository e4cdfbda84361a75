/*
 * Extends JsonResponse with one extra string field, otherinfo, with a getter and setter.
 */
package com.quavano.ui.retrofit.respnse;

public class SignupResponse extends JsonResponse {

	private String otherinfo;

	public String getOtherinfo() {
		return otherinfo;
	}

	public void setOtherinfo(String otherinfo) {
		this.otherinfo = otherinfo;
	}

}
