/*
 * Turns airline request parameters into a JSON string with message, mobile, appid and token keys.
 * A failure while building is logged, and the object is serialized as it stood at that point.
 */
package com.quavano.ui.airline;

import android.content.Context;

import com.google.gson.Gson;
import com.quavano.ui.app.Unity;

import org.json.JSONObject;

public class XMLRequestResponse {
    private Unity app = null;

    public XMLRequestResponse(){}

    public XMLRequestResponse(Context context){
        app = (Unity) context.getApplicationContext();
    }

    public String prepareAirlineServerrequest(AirlineRequestParams airlineReqParams) {
        JSONObject jsonObject = new JSONObject();

        try {
            Gson gson = new Gson();
            gson.toJson(airlineReqParams);

            // org.json drops a key whose value is null, so a null getter leaves that key out of
            // the output.
            jsonObject.put("message", airlineReqParams.getMessage());
            jsonObject.put("mobile", airlineReqParams.getMobile());
            jsonObject.put("appid", airlineReqParams.getAppid());
            jsonObject.put("token", airlineReqParams.getToken());

        } catch (Exception e) {
            e.printStackTrace();

        }
        return jsonObject.toString();
    }
}
