/*
 * Drives the app's screens under Robolectric against the bank object reached as gateway.bank,
 * covering the dashboard, balance, mini statement, linked accounts, password and PIN changes, the
 * side menu, help and logout. Each test signs in, then reaches screens through open, which clicks
 * a view, takes the intent it fired, checks its target class and starts that activity. Dialogs are
 * answered with press and enterPin, which find buttons by their text and idle the main looper so
 * posted work runs. Expected values are read from the bank rather than fixed, and tests that
 * change a secret change it back.
 */
package com.quavano.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavano.ui.unitywallet.LoginWallet;
import com.quavano.ui.util.Util;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gateway.Bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area D: dashboard, balance, mini statement, accounts, password and PIN changes, menu and help. */
public class DashboardTest extends GatewayTestBase {
    /**
     * Both are phone numbers in the international form that Util.internationalizeNumber produces;
     * one test signs in with the local form of the second instead.
     */
    static final String EMEKA = "2348059876543", ADA = "2348031234567";

    /** Safety net: EMEKA's secrets are changed and changed back through the app; a failed test must not leave them changed. */
    @After
    public void restoreEmeka() {
        // Locked like the other reads of the bank in this class; it writes back the hashed
        // password and PIN that the tests sign in with and change back to, so the next test starts
        // the same even if a test fails between its change and its change-back.
        synchronized (gateway.bank) {
            gateway.bank.customer(EMEKA).password = DigestUtils.sha1Hex("Secret#456");
            gateway.bank.customer(EMEKA).pin = "4321";
        }
    }

    @Test
    public void dashboardShowsNameAndBalanceRefreshesAndOpensTiles() {
        final UnityMain main = signIn(EMEKA, "Secret#456");
        final TextView balance = (TextView) main.findViewById(R.id.txtBalance);
        // The expected text is built with naira, so the bank's amount must appear with grouping
        // and two decimals behind the naira sign, e.g. 12345.5 shows as ₦12,345.50.
        waitFor(shows(balance, naira(gateway.bank.balance("0987654321"))));
        assertTrue(textOf(main.findViewById(R.id.txtWelcome)).contains("EMEKA NWOSU"));

        ((Spinner) main.findViewById(R.id.spnAccountName)).setSelection(1);
        waitFor(shows(balance, naira(gateway.bank.balance("0987654322"))));
        // Blanking the text first makes the next wait pass only once the refresh has written the
        // balance again, not on the value already shown.
        balance.setText("");
        click(main, R.id.imgRefresh);
        waitFor(shows(balance, naira(gateway.bank.balance("0987654322"))));

        // Fine location is granted before any tile is clicked, so the run does not depend on a
        // permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // tiles and screens are parallel arrays: the tile at index i must open the class at index
        // i.
        int[] tiles = {R.id.llBanking, R.id.txtAirtimeTopup, R.id.txtBillPayments, R.id.txtMessaging, R.id.txtSavedTxn, R.id.txtAtmLocator};
        Class<?>[] screens = {UnityBanking.class, AirtimeTopup.class, PayBillsActivity.class, InboxActivity2.class, SavedTransaction.class, Atm_Locator.class};
        for (int i = 0; i < tiles.length; i++) {
            open(main, tiles[i], screens[i]);
        }
    }

    @Test
    public void checkBalanceShowsTheBalanceHeldAndRefusesAWrongPin() {
        UnityCheckBalance screen = open(menu(signIn(EMEKA, "Secret#456")), R.id.txtCheckBal, UnityCheckBalance.class);
        ((Spinner) screen.findViewById(R.id.account_to_use)).setSelection(1);
        // A wrong PIN comes first; its dialog must say so, and the same screen takes the second
        // try.
        type(screen, R.id.pin, "1111");
        click(screen, R.id.submit_check_balance);
        press(dialogShowing("Incorrect PIN"), "OK");

        type(screen, R.id.pin, "4321");
        click(screen, R.id.submit_check_balance);
        // This message uses money without the naira sign, e.g. NGN12,345.50.
        press(dialogShowing("The balance of UNITY-0987654322 is NGN" + money(gateway.bank.balance("0987654322"))), "OK");
        // After OK, the balance screen hands over to UnityMain.
        assertEquals(UnityMain.class.getName(), nextScreen(screen).getComponent().getClassName());
    }

    @Test
    public void miniStatementFromTileAndFooterTellsDebitsFromCredits() {
        UnityMain main = signIn(EMEKA, "Secret#456");
        // The tile and the footer tab open the same PIN dialog; the wrong PIN goes through the
        // tile, the right one through the tab.
        click(main, R.id.txtStatements);
        enterPin("1111");
        press(dialogShowing("Incorrect PIN"), "OK");

        click(main, R.id.tab_stmnt);
        enterPin("4321");
        Dialog d = dialogShowing("Mini-Statements for 0987654321");
        Spanned text = (Spanned) ((TextView) d.findViewById(android.R.id.message)).getText();
        List<String> shown = new ArrayList<>(), held = new ArrayList<>();
        // Each colored span marks one amount; red (0xffff0000, opaque ARGB) is read as a debit and
        // any other color as a credit, giving entries like 1,500.00 debit.
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            shown.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + (span.getForegroundColor() == 0xffff0000 ? " debit" : " credit"));
        }
        synchronized (gateway.bank) {
            List<Bank.Txn> txns = gateway.bank.accounts.get("0987654321").txns;
            // The expected list is the last five transactions in stored order, or all of them if
            // there are fewer; with 8 transactions, subList(3, 8) takes indices 3 to 7.
            for (Bank.Txn t : txns.subList(Math.max(0, txns.size() - 5), txns.size())) {
                held.add(money(t.amount) + (t.debit ? " debit" : " credit"));
            }
        }
        // Comparing whole lists checks the count, the order, the amounts and the debit or credit
        // coloring at once.
        assertEquals(held, shown);

        ((Spinner) main.findViewById(R.id.spnAccountName)).setSelection(1);
        click(main, R.id.txtStatements);
        enterPin("4321");
        dialogShowing("Mini-Statements for 0987654322");
    }

    @Test
    public void manageAccountsAddsAndRemovesAnAccountAndTheSpinnersFollow() {
        // Signs in with the local form of the number; the customer starts with two linked
        // accounts, as the accSize preference confirms below.
        AccountManagement accounts = open(menu(signIn("08031234567", "Pass@123")), R.id.txtAccount, AccountManagement.class);
        AddAccount add = open(accounts, R.id.add_account, AddAccount.class);
        type(add, R.id.account_number, "0123456791");
        type(add, R.id.user_pin, "9999");
        click(add, R.id.submit_AddAccount);
        // The wrong PIN must leave the account unlinked in the bank and the stored account count
        // at 2.
        press(dialogShowing("Incorrect PIN"), "OK");
        assertFalse(gateway.bank.accounts.get("0123456791").linked);
        assertEquals("2", pref("accSize"));

        click(accounts, R.id.add_account);
        // This time AddAccount starts from the intent the list screen fired, so its result can
        // later be delivered back against that same intent.
        Intent addIntent = nextScreen(accounts);
        add = start(AddAccount.class, addIntent);
        type(add, R.id.account_number, "0123456791");
        type(add, R.id.user_pin, "1234");
        click(add, R.id.submit_AddAccount);
        press(dialogShowing("added successfully"), "OK");
        assertTrue(gateway.bank.accounts.get("0123456791").linked);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The result is handed to the list screen by hand, as if AddAccount had returned, so the
        // list reloads.
        shadowOf(accounts).receiveResult(addIntent, Activity.RESULT_OK, null);
        ListView list = (ListView) accounts.findViewById(R.id.list);
        // Header rows are subtracted so only account rows count: the 2 from before plus the new
        // one.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // A freshly started balance screen must also list three accounts, so the change reached
        // the stored data and not only this list.
        assertEquals(3, ((Spinner) start(UnityCheckBalance.class, null).findViewById(R.id.account_to_use)).getCount());

        // Position 1 holds the original account and is refused with a toast; position 3 below
        // holds the account just added.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        assertEquals("Cannot delete the original account.", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        press(dialogShowing("Are you sure you want to delete this account"), "Ok");
        enterPin("1234");
        press(dialogShowing("has been deleted"), "OK");
        assertFalse(gateway.bank.accounts.get("0123456791").linked);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // A freshly started dashboard spinner is back to two accounts.
        assertEquals(2, ((Spinner) start(UnityMain.class, null).findViewById(R.id.spnAccountName)).getCount());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndStoresTheNewOne() {
        MyProfileActivity profile = open(menu(signIn(EMEKA, "Secret#456")), R.id.txtProfile, MyProfileActivity.class);
        ChangePassword screen = open(profile, R.id.txtChangePassword, ChangePassword.class);
        // A wrong old password comes first, so the stored hash must not change until the second
        // attempt.
        changePassword(screen, "Wrong#111", "New#Pass789");
        press(dialogShowing("The old password is incorrect"), "OK");
        changePassword(screen, "Secret#456", "New#Pass789");
        press(dialogShowing("Your password has been changed successfully"), "OK");
        // The bank keeps the SHA-1 hex of the password, so the check compares hashes.
        assertEquals(DigestUtils.sha1Hex("New#Pass789"), gateway.bank.customer(EMEKA).password);

        // Changes it back through the app on a freshly opened ChangePassword screen, so the
        // customer ends as it started.
        changePassword(open(profile, R.id.txtChangePassword, ChangePassword.class), "New#Pass789", "Secret#456");
        press(dialogShowing("Your password has been changed successfully"), "OK");
        assertEquals(DigestUtils.sha1Hex("Secret#456"), gateway.bank.customer(EMEKA).password);
    }

    @Test
    public void aResetPasswordMustBeChangedAtTheNextSignIn() {
        Login login = start(Login.class, null);
        click(login, R.id.txtForgotPassword);
        // The forgot-password prompt is a plain dialog, so its fields are reached through the
        // latest dialog rather than the activity.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edtPhone)).setText("08059876543");
        ask.findViewById(R.id.btnSubmit).performClick();
        // Two confirmations follow in order: the app's own string resource first, then the
        // temporary-password message.
        press(dialogShowing(RuntimeEnvironment.getApplication().getString(R.string.pwd_send_to_email)), "OK");
        press(dialogShowing("A temporary password has been sent"), "OK");
        // The temporary password is taken from the bank, where the reset left it.
        String temp = gateway.bank.tempPassword(EMEKA);

        type(login, R.id.txt_phone_number, EMEKA);
        type(login, R.id.user_password, temp);
        click(login, R.id.submit_Login);
        Intent next = nextScreen(login);
        // Signing in with a temporary password must lead to ChangePasswordExt instead of the
        // dashboard.
        assertEquals(ChangePasswordExt.class.getName(), next.getComponent().getClassName());
        ChangePasswordExt screen = start(ChangePasswordExt.class, next);
        changePassword(screen, temp, "Secret#456");
        press(dialogShowing("Your password has been changed successfully"), "OK");
        assertEquals(UnityMain.class.getName(), nextScreen(screen).getComponent().getClassName());
        assertEquals(DigestUtils.sha1Hex("Secret#456"), gateway.bank.customer(EMEKA).password);
        // Once the forced change succeeds, the "change password" preference reads no.
        assertEquals("no", pref("change password"));
    }

    @Test
    public void changePinRefusesAWrongOldPinAndStoresTheNewOne() {
        MyProfileActivity profile = open(menu(signIn(EMEKA, "Secret#456")), R.id.txtProfile, MyProfileActivity.class);
        ChangePin screen = open(profile, R.id.txtChangePin, ChangePin.class);
        // A wrong old PIN comes first; the same screen is reused for the right one.
        changePin(screen, "1111", "8765");
        press(dialogShowing("Incorrect PIN"), "OK");
        changePin(screen, "4321", "8765");
        press(dialogShowing("Your PIN has been changed"), "OK");
        assertEquals("8765", gateway.bank.customer(EMEKA).pin);

        // After success the screen fires an intent back to the profile, which is started so the
        // change-back runs from a fresh profile screen.
        profile = start(MyProfileActivity.class, nextScreen(screen));
        changePin(open(profile, R.id.txtChangePin, ChangePin.class), "8765", "4321");
        dialogShowing("Your PIN has been changed");
        assertEquals("4321", gateway.bank.customer(EMEKA).pin);
    }

    @Test
    public void tokenPinChangeTakesOnlyTheTokenTheBankIssued() {
        MyProfileActivity profile = open(menu(signIn(EMEKA, "Secret#456")), R.id.txtProfile, MyProfileActivity.class);
        // A made-up token must be refused.
        tokenPin(start(TokenChangePin.class, tokenIntent(profile, "000000")), "8765");
        press(dialogShowing("Invalid token"), "OK");

        // The valid token is the last activation code the bank issued to this customer.
        Intent intent = tokenIntent(profile, gateway.bank.lastActivationCode(EMEKA));
        TokenChangePin screen = start(TokenChangePin.class, intent);
        tokenPin(screen, "8765");
        press(dialogShowing("Your PIN has been reset"), "OK");
        assertEquals("8765", gateway.bank.customer(EMEKA).pin);
        // The reset screen's result code is passed back to the profile by hand, and the profile
        // then shows its own changed message.
        shadowOf(profile).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        press(dialogShowing("Your PIN has been changed"), "OK");

        // Restores the original PIN through the normal change flow, starting from the reset one.
        changePin(open(profile, R.id.txtChangePin, ChangePin.class), "8765", "4321");
        dialogShowing("Your PIN has been changed");
        assertEquals("4321", gateway.bank.customer(EMEKA).pin);
    }

    @Test
    public void menuOpensItsScreensKeepsComingSoonItemsAndLogsOut() {
        UnityMain main = signIn(EMEKA, "Secret#456");
        int[] items = {R.id.txtProfile, R.id.txtAccount, R.id.txtCheckBal, R.id.txtAbout, R.id.txtSwitchWallet};
        Class<?>[] screens = {MyProfileActivity.class, AccountManagement.class, UnityCheckBalance.class, AboutActivity.class, LoginWallet.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is reopened for each item because choosing an item finishes it, as the
            // assert checks.
            NavigationActivity menu = menu(main);
            open(menu, items[i], screens[i]);
            assertTrue(menu.isFinishing());
        }
        NavigationActivity menu = menu(main);
        click(menu, R.id.txtAccountOpening);
        // Account opening leaves the app for a web page through ACTION_VIEW rather than a screen
        // of its own.
        Intent web = nextScreen(menu);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://accounts.bank.example/", web.getDataString());
        click(menu, R.id.txtTransHistory);
        // Transaction history answers with a notice dialog instead.
        press(dialogShowing("This feature is coming soon."), "OK");

        UnityHelpActivity help = open(menu(main), R.id.txtHelp, UnityHelpActivity.class);
        Faqtivity faqs = open(help, R.id.txtFaqs, Faqtivity.class);
        ExpandableListView questions = (ExpandableListView) faqs.findViewById(R.id.listview_Faqs);
        assertEquals("What is HB Mobile?", questions.getExpandableListAdapter().getGroup(0));
        // expandGroup returns true only when the group was not already expanded, so this also
        // shows it started closed.
        assertTrue(questions.expandGroup(0));
        UnityFAQActivity faq = open(help, R.id.txtUnityFaq, UnityFAQActivity.class);
        click(faq, R.id.txtFaqq1);
        // Tapping a question must make its answer view visible.
        assertEquals(View.VISIBLE, faq.findViewById(R.id.txtFaqa1).getVisibility());

        menu = menu(main);
        click(menu, R.id.txtLogout);
        press(dialogShowing("Do you want to log out?"), "OK");
        Intent out = nextScreen(menu);
        assertEquals(Login.class.getName(), out.getComponent().getClassName());
        // The logout intent must clear the task, so going back cannot return to signed-in screens.
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("loggedOut", pref("loginStatus"));
    }

    // ---- helpers ----

    static NavigationActivity menu(Activity from) {
        // Opens the side menu from any screen through its nav icon.
        return open(from, R.id.imgNavIcon, NavigationActivity.class);
    }

    /** Clicks the view and starts the screen it opens, which must be of the class given. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, int id, Class<?> screen) {
        click(from, id);
        Intent next = nextScreen(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The cast is unchecked; the class-name check above is what makes T match the screen
        // started.
        return start((Class<T>) screen, next);
    }

    /** Asks for a PIN reset on the profile screen with the token, and returns the intent of the screen it opens. */
    static Intent tokenIntent(MyProfileActivity profile, String token) {
        click(profile, R.id.txtTokenChangePin);
        // The token goes into the same PIN dialog that enterPin fills.
        enterPin(token);
        Intent next = nextScreen(profile);
        assertEquals(TokenChangePin.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static void changePassword(Activity screen, String old, String pw) {
        type(screen, R.id.old_password, old);
        type(screen, R.id.new_password, pw);
        type(screen, R.id.confirmed_new_password, pw);
        click(screen, R.id.submit_change_password);
    }

    static void changePin(Activity screen, String old, String pin) {
        // ChangePin has an old-PIN box on top of the new and confirm boxes it shares with
        // TokenChangePin, so the rest is delegated.
        type(screen, R.id.old_pin, old);
        tokenPin(screen, pin);
    }

    static void tokenPin(Activity screen, String pin) {
        // Both boxes get the same value, so these flows never enter a mismatch.
        type(screen, R.id.new_pin, pin);
        type(screen, R.id.confirmed_new_pin, pin);
        click(screen, R.id.submit_change_pin);
    }

    /** Types into the PIN (or token) box of the dialog on screen and presses its OK. */
    static void enterPin(String pin) {
        // Waits for a dialog that is showing and holds the PIN box, since it can appear only after
        // earlier work has run.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.user__pin) != null;
            }
        });
        // Fetched again after the wait, because the dialog found inside the callable is not kept.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.user__pin)).setText(pin);
        press(d, "OK");
    }

    /** Presses the dialog's button that shows the text (case ignored). */
    static void press(Dialog d, String text) {
        // Searches the whole window from the decor view, because the buttons are not under the
        // dialog's message view.
        Button b = button(d.getWindow().getDecorView(), text);
        // A missing or disabled button fails with its text in the message.
        assertTrue("no button " + text, b != null && b.isEnabled());
        b.performClick();
        // Idling the main looper runs what the click posted, so the next dialog or screen exists
        // when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Button button(View v, String text) {
        // Depth-first search; the first shown Button whose text matches wins, and a hidden one
        // with the same text is skipped.
        if (v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(text) && v.isShown()) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    static Callable<Boolean> shows(final TextView v, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The view must be shown as well as hold the text.
                return v.getText().toString().equals(text) && v.isShown();
            }
        };
    }

    static String pref(String key) {
        // Reads the app's stored strings; a missing key comes back as an empty string.
        return Util.retriveStringData(RuntimeEnvironment.getApplication(), key);
    }

    static String money(BigDecimal amount) {
        // Grouping commas and exactly two decimals: 1234567.5 becomes 1,234,567.50.
        return new DecimalFormat("#,##0.00").format(amount);
    }

    static String naira(BigDecimal amount) {
        // Prefixes the naira sign, matching the dashboard balance text.
        return "\u20a6" + money(amount);
    }
}
