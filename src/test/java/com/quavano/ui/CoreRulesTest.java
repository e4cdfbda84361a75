/*
 * Checks, under Robolectric, the rules the rest of the tests lean on. DBHand caps its transaction
 * and inbox tables at thirty rows and finds saved accounts by number. The Gson adapter factory
 * turns a reply that is no JSON object into a status of -1. Util converts phone numbers, vets
 * PINs, passwords and emails, and rewrites gateway hosts from a system property. Each test builds
 * what it needs fresh, and the gateway test puts the property back afterwards.
 */
package com.quavano.ui;

import android.app.Activity;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavano.ui.db.BankAccounts;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.db.Inbox;
import com.quavano.ui.db.Transactions;
import com.quavano.ui.retrofit.JsonResponseAdapterFactory;
import com.quavano.ui.retrofit.respnse.JsonResponse;
import com.quavano.ui.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the local tables, the reply adapter, numbers and passwords. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void transactionLogKeepsTheNewestThirtyRows() {
        DBHand db = new DBHand(RuntimeEnvironment.getApplication());
        // Thirty-five inserts against a cap of thirty mean rows 1 to 5 must be dropped, so the
        // oldest row left is 35 - 30 + 1 = 6.
        for (int i = 1; i <= 35; i++) {
            db.addTransaction(new Transactions("Transfer", "01-02-2017 1:00 PM", "reply " + i));
        }
        // Reads the table directly in _id order rather than through DBHand, so the check covers
        // exactly what is stored and in what order.
        Cursor c = db.getReadableDatabase().rawQuery("SELECT transactionsResponse FROM transactions ORDER BY _id", null);
        assertEquals(30, c.getCount());
        c.moveToFirst();
        assertEquals("reply 6", c.getString(0));
        c.moveToLast();
        assertEquals("reply 35", c.getString(0));
        c.close();
    }

    @Test
    public void inboxKeepsThirtyMessagesAndSavedAccountsAreFoundByNumber() {
        DBHand db = new DBHand(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 32; i++) {
            // refreshInbox runs before each insert, so the trimming is driven through it; after 32
            // inserts and one final call, the count must come back to 30.
            db.refreshInbox();
            db.addInbox(new Inbox("ADA OBI 2348031234567", "message " + i, "01-02-2017 1:00 PM", 0));
        }
        db.refreshInbox();
        assertEquals(30, db.select("inbox", null, null, null, null, null, null).size());

        BankAccounts account = new BankAccounts();
        account.setAccountNumber("0011223344");
        account.setAccountName("TUNDE BAKARE");
        account.setPhoneNumber("");
        account.setBankCode("058");
        // checkBankBeneficiary answers true while the number is not yet saved and false once it
        // is, as the three asserts around the add and delete show.
        assertTrue(db.checkBankBeneficiary("0011223344"));
        db.addBankAccount(account);
        assertFalse(db.checkBankBeneficiary("0011223344"));
        db.deleteBankBeneficiary("0011223344");
        assertTrue(db.checkBankBeneficiary("0011223344"));
    }

    @Test
    public void aReplyThatIsNoJsonObjectBecomesStatusMinusOneWithItsText() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new JsonResponseAdapterFactory()).create();
        // A bare JSON string is no object, yet the adapter still yields a JsonResponse with status
        // -1 and the string as its message, compared after trimming.
        JsonResponse res = gson.fromJson("\"Service unavailable\"", JsonResponse.class);
        assertEquals(-1, res.getStatus());
        assertEquals("Service unavailable", res.getStatusMessage().trim());
        // The status arrives as the string "0" and must still read back as the int 0.
        res = gson.fromJson("{\"status\":\"0\",\"statusMessage\":\"ok\"}", JsonResponse.class);
        assertEquals(0, res.getStatus());
    }

    @Test
    public void numbersPinsAndPasswords() {
        assertEquals("2348031234567", Util.internationalizeNumber("08031234567"));
        // Feeding the result back in must leave it unchanged, so the conversion can be applied
        // twice.
        assertEquals("2348031234567", Util.internationalizeNumber(Util.internationalizeNumber("08031234567")));
        assertEquals("2348031234567", Util.internationalizeNumber("+2348031234567"));
        assertEquals("", Util.internationalizeNumber(""));
        assertTrue(Util.isPinFourDigits("1234"));
        assertFalse(Util.isPinFourDigits("123"));
        assertFalse(Util.isPinFourDigits("12a4"));
        assertTrue(Util.isPasswordComplexEnough("Pass@123"));
        assertFalse(Util.isPasswordComplexEnough("password1"));
        // The only difference from the accepted password is a space, so a space alone is enough to
        // refuse it.
        assertFalse(Util.isPasswordComplexEnough("Pass @123"));
        assertTrue(Util.isValidEmailAddress("ada.obi@mail.example"));
        assertFalse(Util.isValidEmailAddress("ada.obi@"));
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // A key never stored reads back as an empty string, not null.
        assertEquals("", Util.retriveStringData(a, "never written"));
    }

    @Test
    public void theGatewaySettingMovesEveryHostToIt() {
        String setting = System.getProperty("gateway");
        try {
            // Only scheme, host and port are swapped; the path and query of the given URL are
            // kept, as the expected string shows.
            System.setProperty("gateway", "http://127.0.0.1:8085");
            assertEquals("http://127.0.0.1:8085/MobileGate/JsonReceiver?msgtype=json",
                    Util.gatewayUrl("https://www.etranzact.net/MobileGate/JsonReceiver?msgtype=json"));
            System.clearProperty("gateway");
            // With the property cleared, the URL is returned unchanged.
            assertEquals("https://payments.example/gateway/", Util.gatewayUrl("https://payments.example/gateway/"));
        } finally {
            // Puts back any value the runner had set; one that was unset stays cleared by the
            // earlier clearProperty.
            if (setting != null) System.setProperty("gateway", setting);
        }
    }
}
