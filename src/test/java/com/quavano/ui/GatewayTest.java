/*
 * Sends the app's own payload classes to the gateway server through a Retrofit client built like
 * the app's. It checks the replies to a balance query and to a wrong PIN and a wrong password.
 */
package com.quavano.ui;

import com.quavano.ui.retrofit.Api;
import com.quavano.ui.retrofit.NewApi;
import com.quavano.ui.retrofit.StringConverterFactory;
import com.quavano.ui.retrofit.payloads.CheckBalancePayload;
import com.quavano.ui.retrofit.payloads.LoginPayload;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Encryption;
import com.quavano.ui.util.Util;

import com.google.gson.Gson;

import org.junit.Test;

import java.text.DecimalFormat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's own payloads, encrypted and scrambled by its own code, reach the stand-in through Retrofit. */
public class GatewayTest extends GatewayTestBase {

    private static Retrofit retrofit() {
        // The string converter is added before Gson, and Retrofit tries converter factories in the
        // order they were added.
        return new Retrofit.Builder().baseUrl(Util.gatewayUrl("https://payments.example/gateway/"))
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    private static JsonResponse balance(String pin) throws Exception {
        // The payload is built from the account, its prefixed id, the phone number and the PIN. It
        // is encoded by toUrlRsaPayload and then posted under the phone number.
        String payload = new CheckBalancePayload("0987654321", "UNITY-0987654321", "2348059876543", pin).toUrlRsaPayload();
        return retrofit().create(Api.class).jsonReceiver("2348059876543", payload).execute().body();
    }

    @Test
    public void aBalancePayloadIsDecryptedAndAnsweredWithTheAccountsBalance() throws Exception {
        JsonResponse res = balance("4321");
        assertEquals(0, res.getStatus());
        // The expected text uses grouping and two decimals; for example, 12345.5 formats as
        // 12,345.50.
        String held = new DecimalFormat("#,##0.00").format(gateway.bank.balance("UNITY-0987654321"));
        assertTrue(res.getStatusMessage(), res.getStatusMessage().contains("UNITY-0987654321 is NGN" + held));
    }

    @Test
    public void aWrongPinAndAWrongPasswordAreRefused() throws Exception {
        JsonResponse res = balance("1111");
        assertEquals(6, res.getStatus());

        // The login payload carries the password encrypted by the app's Encryption class.
        String login = new Gson().toJson(new LoginPayload("2348059876543", Encryption.getEncryptedPassword("Wrong#456")));
        res = retrofit().create(NewApi.class).jsonReceiver("2348059876543", login).execute().body();
        assertEquals(7, res.getStatus());
        assertEquals("Invalid login params", res.getStatusMessage());
    }
}
