/*
 * Builds request URLs for a message gateway: one plain-text URL carrying the sender id and
 * message, and two that URL-encode an encrypted JSON payload. Each call overwrites the shared msg
 * and FinalUrl fields and returns the new URL.
 */
package com.quavano.ui.util;

import android.app.Activity;

import com.quavano.ui.model.EtzModel;

import java.net.URLEncoder;

public class MethodsStore {

    private String msg = "";
    private static String baseURL = "https://www.gateway.example/MG136//MessageReceiver?";
    private static String URL = "https://www.gateway.example/MG136//JsonReceiver?id=";
    private static String FP_URL = "https://demo.gateway.example/MobileGate/MessageReceiver?json=";

    public String BuildUrl(String payload, String senderPhoneNumber){
        String s = payload.trim();
        // After trimming, the payload must contain a space; otherwise indexOf gives -1 and
        // substring throws. For "BAL 1234" the message becomes "BAL*" + appId + " 1234".
        int firstspace = s.indexOf(" ");
        String start = s.substring(0, firstspace);
        String replacer = start+"*"+ EtzModel._appId + " ";
        msg = "&msg="+URLEncoder.encode(replacer + s.substring(firstspace + 1));
        FinalUrl = baseURL+"id="+senderPhoneNumber.trim()+msg;
        return FinalUrl;
    }

    private String FinalUrl = "";

    public String jsonBuildUrl(Activity activity, String payload){
        String encPayload = Encryptor.encryptRSA(payload.trim());
        msg = URLEncoder.encode(encPayload);
        FinalUrl = URL + Util.retriveStringData(activity, "phonenumber") + "&msg="+msg+"&msgtype=json";
        return FinalUrl;
    }

    public String jsonBuildUrlFP(String payload){
        String encPayload = Encryptor.encryptRSA(payload.trim());
        msg = URLEncoder.encode(encPayload);
        FinalUrl = FP_URL+msg;
        return FinalUrl;
    }

}
