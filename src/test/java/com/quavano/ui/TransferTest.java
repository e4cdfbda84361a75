/*
 * Robolectric tests for bank transfers and top-ups, driven screen by screen from sign-in and
 * checked against balances and favourites in gateway.bank. pickBank runs the bank picker as its
 * own activity and hands its result back to the transfer screen by hand. send and topUp both
 * confirm a recipient dialog before they look for the reply dialog. buyPlan waits for the plan
 * list, chooses a plan and then reuses topUp with no amount. The tests read a balance before
 * acting, so the assertions check the exact difference.
 */
package com.quavano.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import gateway.Bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransferTest extends GatewayTestBase {

    /** Opens the bank picker from the transfer form, picks the bank at the grid position, looks the account up and returns what the lookup shows. */
    static String pickBank(TransferToBankAccounts transfer, int position, String account) {
        click(transfer, R.id.linear2);
        Intent pick = nextScreen(transfer);
        BankPicker picker = start(BankPicker.class, pick);
        RecyclerView rv = (RecyclerView) picker.findViewById(R.id.recycler);
        // The list is measured and laid out at a fixed size, because
        // findViewHolderForAdapterPosition returns null for a list that has not been laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        type(picker, R.id.account_number, account);
        click(picker, R.id.verify);
        // The whole text of the lookup dialog is captured so the caller can look for the resolved
        // name in it.
        Dialog d = dialogShowing("Verify Account");
        String name = textOf(d.getWindow().getDecorView());
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Confirming finishes the picker. Robolectric does not return activity results on its own,
        // so the result intent is delivered with receiveResult.
        assertTrue(picker.isFinishing());
        shadowOf(transfer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return name;
    }

    static TransferToBankAccounts openTransfer(String phone, String password) {
        UnityMain dash = signIn(phone, password);
        click(dash, R.id.llBanking);
        UnityBanking banking = start(UnityBanking.class, nextScreen(dash));
        click(banking, R.id.txtBankTransfer);
        return start(TransferToBankAccounts.class, nextScreen(banking));
    }

    static Dialog send(TransferToBankAccounts transfer, String amount, String pin, String reply) {
        type(transfer, R.id.bank_transfer_amount, amount);
        type(transfer, R.id.user_transaction_pin, pin);
        click(transfer, R.id.submit_bank_transfer);
        // Callers pass a fragment of the expected reply text, such as "was successful".
        press(dialogShowing("Recipient Account Number"), DialogInterface.BUTTON_POSITIVE);
        return dialogShowing(reply);
    }

    /** Waits until the stand-in holds ADA's favourite of the type for the recipient, and returns it. */
    static Bank.Fave fave(final String type, final String serviceid) {
        // A one-element array carries the match out of the anonymous Callable, and when several
        // favourites match, the last one wins.
        final Bank.Fave[] found = new Bank.Fave[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Bank.Fave f : gateway.bank.faves("2348031234567")) {
                    // serviceid.equals(f.serviceid) calls equals on the argument, so a favourite
                    // with a null serviceid is skipped instead of throwing.
                    if (f.merchanttype.equals(type) && serviceid.equals(f.serviceid)) found[0] = f;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Fills a top-up form (the airtime and data screens share the ids), ticks "save as favourite" and confirms. */
    static Dialog topUp(Activity screen, String phone, String amount, String reply) {
        type(screen, R.id.topup_mobile_number, phone);
        // A null amount leaves the field untouched, as in plan purchases where the plan sets the
        // price.
        if (amount != null) type(screen, R.id.topup_amount, amount);
        type(screen, R.id.user_topup_pin, "1234");
        ((CheckBox) screen.findViewById(R.id.chkFaves)).setChecked(true);
        type(screen, R.id.txtCheck, "Saved " + phone);
        click(screen, R.id.btnSend);
        press(dialogShowing("Receiver's Mobile No"), DialogInterface.BUTTON_POSITIVE);
        return dialogShowing(reply);
    }

    /** Waits for the stand-in's plans, chooses the one named and buys it. */
    static void buyPlan(Activity screen, String plan, String phone, String reply) {
        final Spinner plans = (Spinner) screen.findViewById(R.id.spnData);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return plans.getAdapter() != null && plans.getAdapter().getCount() > 0;
            }
        });
        // pos stays -1 when no label matches, which the assertion reports with the plan name. If
        // two labels match, the last one is chosen.
        int pos = -1;
        for (int i = 0; i < plans.getAdapter().getCount(); i++) {
            if (plans.getAdapter().getItem(i).toString().equals(plan)) pos = i;
        }
        assertTrue(plan, pos >= 0);
        plans.setSelection(pos);
        // Idling lets the callbacks posted by the selection run before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        topUp(screen, phone, null, reply);
    }

    @Test
    public void transferToAnAccountLooksUpTheNameAndMovesTheMoney() {
        // Both balances are read first so each side of the transfer can be checked against 1500.
        BigDecimal from = gateway.bank.balance("0123456789"), to = gateway.bank.balance("0987654321");
        TransferToBankAccounts transfer = openTransfer("08031234567", "Pass@123");
        // The name the lookup resolves also fills the first-name field with its first word.
        assertTrue(pickBank(transfer, 0, "0987654321").contains("EMEKA NWOSU"));
        assertEquals("EMEKA", textOf(transfer.findViewById(R.id.first_name)).trim());
        type(transfer, R.id.benficiary_mobile, "08059876543");
        send(transfer, "1500", "1234", "was successful");
        assertEquals(from.subtract(new BigDecimal("1500")), gateway.bank.balance("0123456789"));
        assertEquals(to.add(new BigDecimal("1500")), gateway.bank.balance("0987654321"));
    }

    @Test
    public void aWrongPinAndAnAmountOverTheBalanceAreRefused() {
        BigDecimal before = gateway.bank.balance("0123456790");
        TransferToBankAccounts transfer = openTransfer("08031234567", "Pass@123");
        ((Spinner) transfer.findViewById(R.id.account_to_use)).setSelection(1);
        assertTrue(pickBank(transfer, 2, "0691234567").contains("NGOZI OKAFOR"));
        type(transfer, R.id.benficiary_mobile, "08031234567");
        // The wrong-PIN reply is dismissed so the over-balance attempt starts from the same form.
        // Neither attempt changes the balance.
        press(send(transfer, "100", "9999", "Incorrect PIN"), DialogInterface.BUTTON_POSITIVE);
        send(transfer, "200000", "1234", "Insufficient funds");
        assertEquals(before, gateway.bank.balance("0123456790"));
    }

    @Test
    public void aTransferAwaitingUssdAuthorisationDialsTheCodeOnceCallsAreAllowed() {
        BigDecimal before = gateway.bank.balance("0987654322");
        TransferToBankAccounts transfer = openTransfer("08059876543", "Secret#456");
        ((Spinner) transfer.findViewById(R.id.account_to_use)).setSelection(1);
        pickBank(transfer, 0, "0123456789");
        type(transfer, R.id.benficiary_mobile, "08031234567");
        // This amount gets an authorisation-required reply instead of a debit.
        Dialog d = send(transfer, "600,000", "4321", "Authorization Required");
        // (?s) lets .* span newlines. The greedy prefix makes the group the last '*322*' plus
        // digits found before a '#', and the rest of the text is dropped.
        String code = textOf(d.getWindow().getDecorView()).replaceAll("(?s).*(\\*322\\*\\d+)#.*", "$1");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // Pressing the dialog asks for CALL_PHONE. The grant and the result callback are then
        // delivered by hand, as if the user had allowed the call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(transfer).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(transfer.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        transfer.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = nextScreen(transfer);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The URI encodes # as %23, so the dialed string is the captured code followed by an
        // encoded hash.
        assertEquals("tel:" + code + "%23", dial.getDataString());
        // While it waits for authorisation, the sender's balance is unchanged.
        assertEquals(before, gateway.bank.balance("0987654322"));
    }

    @Test
    public void airtimeFromABankAccountIsDebitedAndSavedAsAFavourite() {
        UnityMain dash = signIn("08031234567", "Pass@123");
        BigDecimal before = gateway.bank.balance("0123456789");
        click(dash, R.id.txtAirtimeTopup);
        AirtimeTopup airtime = start(AirtimeTopup.class, nextScreen(dash));
        ((RadioGroup) airtime.findViewById(R.id.netwrkGrp)).check(R.id.imgGlo);
        // The network chosen on the radio group is what is saved later as the favourite's alias.
        topUp(airtime, "07060001111", "200", "Airtime of NGN200.00");
        assertEquals(before.subtract(new BigDecimal("200")), gateway.bank.balance("0123456789"));
        // The favourite is keyed by the recipient phone in international form.
        assertEquals("GLO", fave("telcos", "2347060001111").merchantalias);
    }

    @Test
    public void airtimeBeforeSignInUsesTheAccountsOfTheLastLoginAndRefusesUnder50() {
        signIn("08031234567", "Pass@123");
        BigDecimal before = gateway.bank.balance("0123456789");
        // The earlier sign-in left its accounts saved, and this Login opens fresh, so the top-up
        // runs without a signed-in session.
        Login login = start(Login.class, null);
        click(login, R.id.txtAirtimeTopup);
        AirtimeTopupExt airtime = start(AirtimeTopupExt.class, nextScreen(login));
        ((RadioGroup) airtime.findViewById(R.id.netwrkGrp)).check(R.id.imgAirtel);
        type(airtime, R.id.topup_mobile_number, "08059876543");
        type(airtime, R.id.topup_amount, "40");
        type(airtime, R.id.user_topup_pin, "1234");
        click(airtime, R.id.btnSend);
        // An amount of 40 fails the local minimum check, and nothing is debited.
        dialogShowing("greater than 50 Naira");
        assertEquals(before, gateway.bank.balance("0123456789"));
        // Dismissing the success reply sends this pre-sign-in screen back to Login.
        press(topUp(airtime, "08059876543", "150", "Airtime of NGN150.00"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), nextScreen(airtime).getComponent().getClassName());
        assertEquals(before.subtract(new BigDecimal("150")), gateway.bank.balance("0123456789"));
    }

    @Test
    public void dataBeforeSignInListsTheNetworksPlansAndDebitsThePlanPrice() {
        signIn("08031234567", "Pass@123");
        BigDecimal before = gateway.bank.balance("0123456789");
        Login login = start(Login.class, null);
        click(login, R.id.txtAirtimeTopup);
        AirtimeTopupExt airtime = start(AirtimeTopupExt.class, nextScreen(login));
        ((RadioGroup) airtime.findViewById(R.id.netwrkGrp)).check(R.id.imgMtn);
        ((RadioGroup) airtime.findViewById(R.id.typeGrp)).check(R.id.chkVtuData);
        // With the data type checked, the pre-sign-in screen opens the plan screen instead of
        // buying airtime.
        PayAirtimeDataActivity data = start(PayAirtimeDataActivity.class, nextScreen(airtime));
        // The plan label includes its price, and the reply shows the price with a thousands
        // separator.
        buyPlan(data, "1GB 30 days for 1000", "08031234567", "1GB 30 days (NGN1,000.00)");
        assertEquals(before.subtract(new BigDecimal("1000")), gateway.bank.balance("0123456789"));
        assertEquals("MTN", fave("data", "2348031234567").merchantalias);
    }

    @Test
    public void dataFromTheBillsListDebitsThePlanPriceAndSavesTheNetwork() {
        UnityMain dash = signIn("08031234567", "Pass@123");
        BigDecimal before = gateway.bank.balance("0123456790");
        // The screen is built directly with the extras a biller list would pass, and BillerAlias
        // becomes the alias on the saved favourite.
        ActivityController<PayDataActivity> screen = Robolectric.buildActivity(PayDataActivity.class, new Intent(dash, PayDataActivity.class)
                .putExtra("URL", "airtel_data.png").putExtra("BillerName", "AIRTEL DATA BUNDLE").putExtra("BillerAlias", "AIRTEL")).setup();
        PayDataActivity data = screen.get();
        ((Spinner) data.findViewById(R.id.spnAccount)).setSelection(1);
        screen.pause().resume(); // back from the contact picker, the chosen account stays
        buyPlan(data, "3.5GB 30 days for 2500", "08091112222", "3.5GB 30 days (NGN2,500.00)");
        // The second account drops by the plan price, which shows the chosen account survived the
        // pause and resume.
        assertEquals(before.subtract(new BigDecimal("2500")), gateway.bank.balance("0123456790"));
        assertEquals("AIRTEL", fave("data", "2348091112222").merchantalias);
    }
}
