/*
 * Exercises saved-transaction favourites end to end against the gateway server started by
 * GatewayTestBase. Each test signs in, creates favourites through Faves.create, then drives the
 * saved transactions list and the send screen. save and stored poll the favourites the gateway
 * keeps for the signed-in phone number, and row polls the list's RecyclerView. open and send chain
 * the list, the send screen, the amount confirmation and the reply dialog. The tests check what
 * the screens show and also the balances or favourites the gateway holds afterwards.
 */
package com.quavano.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.quavano.ui.retrofit.fave.Faves;
import com.quavano.ui.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import gateway.Bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FavouritesTest extends GatewayTestBase {

    /** Saves a favourite as the payment screens do, and waits until the stand-in holds it. */
    static void save(final Faves.Create fave, final String nickname) {
        Faves.create(RuntimeEnvironment.getApplication(), fave);
        // The loop polls stored, so when save returns the caller can rely on the gateway already
        // holding the favourite.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored(nickname) != null;
            }
        });
    }

    /**
     * Looks the nickname up among the favourites the gateway keeps for the number the app stores
     * under phonenumber. Returns the first match, or null when none has that nickname, which is
     * how a deletion is checked.
     */
    static Bank.Fave stored(String nickname) {
        for (Bank.Fave f : gateway.bank.faves(Util.retriveStringData(RuntimeEnvironment.getApplication(), "phonenumber"))) {
            if (f.nickname.equals(nickname)) return f;
        }
        return null;
    }

    /** Waits for the saved transactions list to show the row whose text has the nickname (or for it to go when gone), and returns it. */
    static View row(SavedTransaction list, final String nickname, final boolean shown) {
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Measuring and laying out on every poll makes the RecyclerView bind its rows;
                // without a layout pass it has no children to search. The 1000 by 5000 bounds
                // leave room for many rows.
                rv.measure(0, 0);
                rv.layout(0, 0, 1000, 5000);
                // Reset on every poll so that a row seen earlier cannot satisfy the wait after it
                // has gone. When several rows contain the nickname, the last one wins.
                row[0] = null;
                for (int i = 0; i < rv.getChildCount(); i++) {
                    if (textOf(rv.getChildAt(i)).contains(nickname)) row[0] = rv.getChildAt(i);
                }
                // With shown false, the wait ends only once no child contains the nickname, and
                // null is returned.
                return (row[0] != null) == shown;
            }
        });
        return row[0];
    }

    static SavedTransaction openSaved(UnityMain dash) {
        click(dash, R.id.txtSavedTxn);
        return start(SavedTransaction.class, nextScreen(dash));
    }

    /** Opens the favourite's send screen from the saved transactions list. */
    static SavedTransactionSend open(UnityMain dash, String nickname) {
        SavedTransaction list = openSaved(dash);
        // Taps the send button inside the matched row, not the row itself.
        row(list, nickname, true).findViewById(R.id.send_button).performClick();
        return start(SavedTransactionSend.class, nextScreen(list));
    }

    /** Sends the favourite again with the amount and PIN, and returns the reply shown. */
    static Dialog send(SavedTransactionSend send, String amount, String pin, String reply) {
        type(send, R.id.bank_transfer_amount, amount);
        type(send, R.id.user_transaction_pin, pin);
        click(send, R.id.submit_bank_transfer);
        // The first dialog asks to confirm the amount. Pressing its positive button sends, and the
        // method then waits for the dialog whose text holds the expected reply.
        press(dialogShowing("Amount"), DialogInterface.BUTTON_POSITIVE);
        return dialogShowing(reply);
    }

    @Test
    public void aSavedTransactionIsListedRenamedAndDeleted() {
        UnityMain dash = signIn("08031234567", "Pass@123");
        save(new Faves.Create.AIRTIME("2348031234567", "ETISALAT", "2348091112222", "Chidi airtime"), "Chidi airtime");
        SavedTransaction list = openSaved(dash);
        row(list, "Chidi airtime", true).findViewById(R.id.edit_button).performClick();
        // The rename dialog uses the field with id user__pin for the new name.
        Dialog edit = dialogShowing("Enter another name");
        ((EditText) edit.findViewById(R.id.user__pin)).setText("Chidi 9mobile");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // Finding the row under its new name proves that the rename reached the list; the long
        // press then brings up the delete confirmation.
        row(list, "Chidi 9mobile", true).performLongClick();
        press(dialogShowing("Are you sure"), DialogInterface.BUTTON_POSITIVE);
        // The test waits for the row to vanish and then checks the gateway, so the delete is
        // confirmed both on screen and on the server.
        row(list, "Chidi 9mobile", false);
        assertNull(stored("Chidi 9mobile"));
    }

    @Test
    public void eachKindOfFavouriteIsSentAgain() {
        UnityMain dash = signIn("08031234567", "Pass@123");
        save(new Faves.Create.BANK("2348031234567", "215", "0987654321", "Emeka savings", "2348059876543"), "Emeka savings");
        save(new Faves.Create.AIRTIME("2348031234567", "MTN", "2347060001111", "Fatima airtime"), "Fatima airtime");
        save(new Faves.Create.BILLER("2348031234567", "LAWMA", "LAW-7781", "Waste bill"), "Waste bill");
        save(new Faves.Create.DATA("2348031234567", "GLO", "2348059876543", "Emeka data"), "Emeka data");
        // Balances are read before any send, so the asserts compare changes.
        BigDecimal from = gateway.bank.balance("0123456789"), to = gateway.bank.balance("0987654321");
        send(open(dash, "Emeka savings"), "1,000", "1234", "EMEKA NWOSU (0987654321) was successful");
        assertEquals(to.add(new BigDecimal("1000")), gateway.bank.balance("0987654321"));
        send(open(dash, "Fatima airtime"), "100", "1234", "Airtime of NGN100.00 sent to 2347060001111 MTN");
        send(open(dash, "Waste bill"), "300", "1234", "Payment of NGN300.00 to LAWMA for LAW-7781");
        send(open(dash, "Emeka data"), "500", "1234", "Data of NGN500.00 sent to 2348059876543 GLO");
        // All four sends debit the same source account: 1000 + 100 + 300 + 500 = 1900.
        assertEquals(from.subtract(new BigDecimal("1900")), gateway.bank.balance("0123456789"));
    }

    @Test
    public void aSavedTransferRefusesAWrongPinAndDialsTheUssdCodeOnceCallsAreAllowed() {
        UnityMain dash = signIn("08059876543", "Secret#456");
        save(new Faves.Create.BANK("2348059876543", "215", "0123456789", "Big Ada", "2348031234567"), "Big Ada");
        BigDecimal before = gateway.bank.balance("0987654322");
        SavedTransactionSend send = open(dash, "Big Ada");
        ((Spinner) send.findViewById(R.id.account_to_use)).setSelection(1);
        // PIN 1111 is refused and its dialog is dismissed, and the same send screen is then reused
        // with 4321.
        press(send(send, "600,000", "1111", "Incorrect PIN"), DialogInterface.BUTTON_POSITIVE);
        Dialog d = send(send, "600,000", "4321", "Authorization Required");
        // Captures the part from *322* through the digits before the # shown in the dialog; for
        // example, a text holding *322*12345# gives *322*12345.
        String code = textOf(d.getWindow().getDecorView()).replaceAll("(?s).*(\\*322\\*\\d+)#.*", "$1");
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(send).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(send.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand, so that the screen's own callback runs and
        // starts the call.
        send.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = nextScreen(send);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // In the tel: URI the # is percent-encoded, so the expected data string is the captured
        // code followed by %23.
        assertEquals("tel:" + code + "%23", dial.getDataString());
        assertEquals(before, gateway.bank.balance("0987654322"));
    }
}
