/*
 * Parses the JSON text given at construction and returns its statusMessage string.
 */
package com.quavano.ui.util;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class responsible for extracting 
 * statusMessage from a JSON response.
 *
 */
public class StatusExtractor {
	private String statusMessage;
	private String message;
	private Context mContext;
	
	public StatusExtractor(Context context, String message){
		mContext=context;
		this.message=message;
		
	}
	
	public String getStatusMessage() {
		Gson gson=new Gson();
		try {
			JSONObject jObj = new JSONObject(message);
			statusMessage = jObj.getString("statusMessage");

			
		} catch (JSONException e) {
			// On malformed JSON or a missing statusMessage key the error is only printed, and the
			// last value extracted is returned, which is null before any success.
			e.printStackTrace();
		}
		return statusMessage;
	}
}
