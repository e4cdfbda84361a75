package com.quavano.ui.retrofit.respnse;

/**
 * Common reply of the gateway: {"status":0,"statusMessage":"...","balance":"..."}. Status 0 or
 * 1000 and above means success.
 */
public class JsonResponse {

	private int status;

	private String statusMessage;

	private String balance;

	public JsonResponse() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getBalance() {
		return balance;
	}
}
