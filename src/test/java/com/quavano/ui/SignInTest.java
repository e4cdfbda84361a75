/*
 * Robolectric tests for sign-in, password reset, registration, activation and the idle timeout.
 * They drive the real screens against gateway.bank, then check the dialog text, the values saved
 * through Util and the bank's records. The helpers here press a button on the newest dialog, read
 * the newest local history row of a type from the transactions table, and wrap nextScreen with a
 * check of the target activity class. Tests that need an earlier session seed the saved
 * preferences rather than replaying screens. Some reads of gateway.bank hold its lock so that they
 * do not overlap its updates.
 */
package com.quavano.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavano.ui.db.DBHand;
import com.quavano.ui.util.Util;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import gateway.Bank;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends GatewayTestBase {
    /**
     * Phones are stored in international form, with the form's leading 0 replaced by 234, so a
     * typed 08091112222 becomes the first constant.
     */
    static final String CHIDI = "2348091112222", FATIMA = "2347060001111";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Presses a button of the latest (platform or support) AlertDialog. */
    static void press(int which) {
        // Uses whichever dialog Robolectric recorded last, so only the newest dialog is acted on.
        press(ShadowDialog.getLatestDialog(), which);
    }

    /** The newest local history row of the given type. */
    static String history(String type) {
        // Rows are sorted by _id descending, so the first row is the newest insert of that type.
        List<String[]> rows = new DBHand(app()).select("transactions", new String[]{"transactionsResponse"},
                "transactionsType=?", new String[]{type}, null, null, "_id DESC");
        // When no row has the type, null is returned rather than an exception thrown.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    static Intent nextScreen(Activity a, Class<?> expected) {
        Intent next = nextScreen(a);
        // Failing here names both the expected and the actual class when navigation goes to a
        // different screen.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void signInOpensTheDashboardWithTheCustomersAccounts() {
        Login login = start(Login.class, null);
        type(login, R.id.txt_phone_number, "08031234567");
        type(login, R.id.user_password, "Pass@123");
        click(login, R.id.submit_Login);
        nextScreen(login, UnityMain.class);
        // Two accounts are saved under accSize and acc0/acc1, and acc1 holds the second account,
        // which shows they are stored in order.
        assertEquals("2", Util.retriveStringData(app(), "accSize"));
        assertEquals("UNITY-0123456790", Util.retriveStringData(app(), "acc1"));
        synchronized (gateway.bank) {
            // The saved app token must map to the caller's phone in the bank's token table, which
            // ties the token to this sign-in.
            assertEquals("2348031234567", gateway.bank.tokens.get(Util.retriveStringData(app(), "apptoken")));
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndEmptyFieldsAreCaughtBeforeAnyCall() {
        Login login = start(Login.class, null);
        type(login, R.id.txt_phone_number, "08031234567");
        click(login, R.id.submit_Login);
        // An empty password is caught locally: no progress dialog is created, so no request was
        // made.
        dialogShowing("Password is empty");
        assertNull(login.mProgressDialog);

        type(login, R.id.user_password, "Wrong@123");
        click(login, R.id.submit_Login);
        dialogShowing("Invalid Phone Number or Password");
        // After a refused password the field is cleared, no screen starts and no token is saved.
        assertEquals("", textOf(login.findViewById(R.id.user_password)).trim());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Util.retriveStringData(app(), "apptoken"));
    }

    @Test
    public void forgotPasswordResetsItAndLogsTheReply() {
        Login login = start(Login.class, null);
        click(login, R.id.txtForgotPassword);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edtPhone)).setText("0706000111");
        assertTrue(ask.findViewById(R.id.btnSubmit).performClick());
        dialogShowing("Please enter valid Phone Number");

        ((EditText) ask.findViewById(R.id.edtPhone)).setText("07060001111");
        assertTrue(ask.findViewById(R.id.btnSubmit).performClick());
        // A confirmation dialog comes first, and the reset reply only appears after its positive
        // button is pressed.
        dialogShowing(login.getString(R.string.pwd_send_to_email));
        press(BUTTON_POSITIVE);
        String reply = textOf(dialogShowing("A temporary password has been sent to f***@mail.example").getWindow().getDecorView());
        // The reply dialog must contain the text logged to local history under Forgot Password.
        assertTrue(reply, reply.contains(history("Forgot Password")));
        assertEquals("yes", Util.retriveStringData(app(), "change password"));
        synchronized (gateway.bank) {
            // The stored password is the SHA-1 hex of the issued temporary password, so the reset
            // replaced the old hash.
            assertEquals(DigestUtils.sha1Hex(gateway.bank.tempPassword(FATIMA)), gateway.bank.customer(FATIMA).password);
        }
    }

    @Test
    public void registerFromLoginThenActivateAndSignInWithTheNewPassword() {
        Login login = start(Login.class, null);
        click(login, R.id.txtSignup);
        UnityMainActivity choice = start(UnityMainActivity.class, nextScreen(login, UnityMainActivity.class));
        click(choice, R.id.accountNumberActivation);
        UnityDisclaimerActivity terms = start(UnityDisclaimerActivity.class, nextScreen(choice, UnityDisclaimerActivity.class));
        ((CheckBox) terms.findViewById(R.id.chkBoxAccept)).setChecked(true);
        click(terms, R.id.btnNext);
        SignUp signUp = start(SignUp.class, nextScreen(terms, SignUp.class));
        type(signUp, R.id.phone_number, "08091112222");
        type(signUp, R.id.account_number, "0555555555");
        type(signUp, R.id.email_address, "chidi.eze@mail.example");
        type(signUp, R.id.created_pin, "5555");
        type(signUp, R.id.confirmed_pin, "5555");
        type(signUp, R.id.created_password, "Chidi@2017");
        type(signUp, R.id.confirmed_password, "Chidi@2017");
        click(signUp, R.id.submit_sign_up);
        // The first dialog echoes the account number for confirmation, and the sign-up result
        // follows its positive press.
        dialogShowing("User's Account Number -  0555555555");
        press(BUTTON_POSITIVE);
        dialogShowing("Sign-up successful An activation code has been sent to " + CHIDI);
        assertEquals("An activation code has been sent to " + CHIDI, history("Sign Up"));
        synchronized (gateway.bank) {
            Bank.Customer c = gateway.bank.customer(CHIDI);
            // Sign-up registers the customer but leaves them inactive, and it stores the password
            // as its SHA-1 hex.
            assertTrue(c.registered && !c.activated);
            assertEquals(DigestUtils.sha1Hex("Chidi@2017"), c.password);
            assertEquals("chidi.eze@mail.example", c.email);
        }
        press(BUTTON_POSITIVE);

        ActivationPage activation = start(ActivationPage.class, nextScreen(signUp, ActivationPage.class));
        // Tapping the label asks for a new code. lastActivationCode later reads the newest code,
        // which is this resent one.
        click(activation, R.id.activation_code_label);
        dialogShowing("A new activation code has been sent to " + CHIDI);
        assertEquals("A new activation code has been sent to " + CHIDI, history("Request Activation"));
        press(BUTTON_POSITIVE);
        type(activation, R.id.activation_code, gateway.bank.lastActivationCode(CHIDI));
        click(activation, R.id.activate);
        dialogShowing("Your profile is now active");
        press(BUTTON_POSITIVE);

        // After activation, Login reopens with the phone already filled in, in international form.
        login = start(Login.class, nextScreen(activation, Login.class));
        assertEquals(CHIDI, textOf(login.findViewById(R.id.txt_phone_number)).trim());
        type(login, R.id.user_password, "Chidi@2017");
        click(login, R.id.submit_Login);
        nextScreen(login, UnityMain.class);
        assertEquals("1", Util.retriveStringData(app(), "accSize"));
        // The new customer has a single account, saved as acc0.
        assertEquals("UNITY-0555555555", Util.retriveStringData(app(), "acc0"));
    }

    @Test
    public void existingCustomerSignUpLinksTheStoredAccountAndReturnsToLogin() {
        // Seeding the phone and a single account gives the screen what it needs, since the
        // confirmation shows both without them being typed.
        Util.SaveStringData(app(), "phonenumber", "2348031234567");
        Util.SaveStringData(app(), "accSize", "1");
        Util.SaveStringData(app(), "acc0", "UNITY-0123456789");
        SignUpExisting signUp = start(SignUpExisting.class, null);
        type(signUp, R.id.email_address, "ada.obi@mail.example");
        type(signUp, R.id.created_pin, "1234");
        type(signUp, R.id.confirmed_pin, "1234");
        type(signUp, R.id.created_password, "Pass@123");
        type(signUp, R.id.confirmed_password, "Pass@123");
        click(signUp, R.id.submit_sign_up);
        // The account is shown without the prefix it is stored with, only as its digits.
        dialogShowing("User's Phone Number - 2348031234567\nUser's Account Number -  0123456789");
        press(BUTTON_POSITIVE);
        dialogShowing("Your profile is already active Please log in");
        assertEquals("Please log in", history("Sign Up"));
        // An already-active profile sets activatedStatus to enabled and keeps the account count at
        // one.
        assertEquals("enabled", Util.retriveStringData(app(), "activatedStatus"));
        assertEquals("1", Util.retriveStringData(app(), "accSize"));
        press(BUTTON_POSITIVE);
        nextScreen(signUp, Login.class);
    }

    @Test
    public void activationRefusesAWrongCodeAndAcceptsTheIssuedOne() {
        // Left by FATIMA's sign-up on this phone: the profile waits for its code.
        Util.SaveStringData(app(), "phonenumber", FATIMA);
        Util.SaveStringData(app(), "accSize", "1");
        Util.SaveStringData(app(), "acc0", "UNITY-0700011110");
        // A saved phone with activatedStatus set to disabled makes Login's sign-up link open the
        // activation screen directly.
        Util.SaveStringData(app(), "activatedStatus", "disabled");
        Login login = start(Login.class, null);
        click(login, R.id.txtSignup);
        ActivationPage activation = start(ActivationPage.class, nextScreen(login, ActivationPage.class));

        // A wrong code is refused and changes neither the saved status nor the customer's
        // activated flag.
        type(activation, R.id.activation_code, "000000");
        click(activation, R.id.activate);
        dialogShowing("Invalid activation code");
        assertEquals("disabled", Util.retriveStringData(app(), "activatedStatus"));
        assertFalse(gateway.bank.customer(FATIMA).activated);

        type(activation, R.id.activation_code, "482913");
        click(activation, R.id.activate);
        dialogShowing("Your profile is now active. You can log in.");
        assertEquals("Your profile is now active. You can log in.", history("Activation"));
        assertEquals("enabled", Util.retriveStringData(app(), "activatedStatus"));
        assertTrue(gateway.bank.customer(FATIMA).activated);
        press(BUTTON_POSITIVE);
        nextScreen(activation, Login.class);
    }

    @Test
    public void afterTheIdleWindowAScreenReturnsToLoginAndForgetsTheToken() {
        UnityMain dashboard = signIn("08031234567", "Pass@123");
        assertFalse(Util.retriveStringData(app(), "apptoken").isEmpty());
        // The application's idle timer is read through reflection and finished at once, so the
        // window expires without any waiting.
        shadowOf((CountDownTimer) ReflectionHelpers.getField(app(), "timer")).invokeFinish();
        // Pausing and resuming the dashboard runs the check that notices the window has expired.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(dashboard);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(dashboard);
        Intent next = nextScreen(dashboard, Login.class);
        // The Login intent carries FLAG_ACTIVITY_CLEAR_TASK, so the signed-in screens are dropped
        // from the back stack, and the saved token is emptied.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", Util.retriveStringData(app(), "apptoken"));
    }
}
