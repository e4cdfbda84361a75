/*
 * Exercises the wallet screens against the test gateway's Bank model through real clicks. The
 * flows cover sign-up, activation and sign-in, PIN changes, transfers to wallets and bank
 * accounts, airtime, card funding, the FAQ and saved transactions. Screens are chained with open,
 * which clicks a view, asserts the launched intent's target class and starts that screen. press
 * finds the dialog showing a text and presses one of its buttons. Money checks read balances from
 * gateway.bank first and compare exact BigDecimal results afterwards. Some tests seed values
 * through Util.SaveStringData to start where an earlier screen would have left the app.
 */
package com.quavano.ui.unitywallet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quavano.ui.GatewayTestBase;
import com.quavano.ui.Login;
import com.quavano.ui.R;
import com.quavano.ui.db.DBHand;
import com.quavano.ui.retrofit.walletfave.WalletFaves;
import com.quavano.ui.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.concurrent.Callable;

import gateway.Bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: sign-up, activation, sign-in, PINs, transfers, airtime, funding and saved transactions. */
public class WalletTest extends GatewayTestBase {
    /**
     * The wallet phones in full 234 form; the screens take the 0-leading local form, such as
     * 08031234567, and the bank and dialogs report these.
     */
    private static final String ADA = "2348031234567";
    private static final String EMEKA = "2348059876543";
    private static final String FATIMA = "2347060001111";
    /**
     * CHIDI has no wallet until the sign-up test creates one.
     */
    private static final String CHIDI = "2348091112222";

    // ---- sign-up, activation, sign-in, PINs ----

    @Test
    public void signUpCreatesTheWalletAndAsksForItsActivationCode() {
        DisclaimerWallet disclaimer = open(walletLogin(), R.id.txtSignup, DisclaimerWallet.class);
        click(disclaimer, R.id.btnNext);
        // Next is refused until the terms checkbox is ticked.
        dialogShowing("accept the terms and conditions");
        ((CheckBox) disclaimer.findViewById(R.id.chkBoxAccept)).setChecked(true);
        SignUpWallet signUp = open(disclaimer, R.id.btnNext, SignUpWallet.class);
        type(signUp, R.id.edtFirstName, "Chidi");
        type(signUp, R.id.edtLastName, "Eze");
        type(signUp, R.id.edtMobileNo, "08091112222");
        type(signUp, R.id.edtEmailAddress, "chidi.eze@mail.example");
        type(signUp, R.id.edtAddress, "5 Ogui Road");
        type(signUp, R.id.edtCity, "Enugu");
        type(signUp, R.id.edtCreatePin, "2468");
        // The confirm PIN deliberately differs, to trigger the mismatch refusal first.
        type(signUp, R.id.edtConfirmPin, "2486");
        click(signUp, R.id.edtState);
        ListView states = ((android.support.v7.app.AlertDialog) dialogShowing("Select Your State")).getListView();
        // Picks the state at list index 12, which the later confirmation dialog shows as Enugu.
        states.performItemClick(null, 12, 12);
        click(signUp, R.id.btnSender);
        dialogShowing("Your pin entries do not match");
        // The PIN mismatch stops sign-up before any wallet is created at the bank.
        assertNull(gateway.bank.wallet(CHIDI));

        type(signUp, R.id.edtConfirmPin, "2468");
        click(signUp, R.id.btnSender);
        // Two dialogs follow in order: the details confirmation, then the notice that an
        // activation code was sent.
        press("State - Enugu", DialogInterface.BUTTON_POSITIVE);
        press("An activation code has been sent to " + CHIDI, DialogInterface.BUTTON_POSITIVE);
        assertNext(signUp, CodeActivationWallet.class);
        Bank.Wallet w = gateway.bank.wallet(CHIDI);
        // The new wallet is not active yet, and walletdisabled is stored, which makes the login's
        // sign-up link lead to activation, as the next test relies on.
        assertFalse(w.activated);
        assertEquals("2468", w.pin);
        assertEquals("walletdisabled", Util.retriveStringData(app(), "walletactivatedStatus"));
    }

    @Test
    public void activationWithTheWalletCodeEnablesTheWallet() {
        // Where SignUpWallet leaves a wallet that is not yet active.
        Util.SaveStringData(app(), "walletPhoneNumber", FATIMA);
        Util.SaveStringData(app(), "walletactivatedStatus", "walletdisabled");
        // With walletdisabled stored, the sign-up link opens CodeActivationWallet directly,
        // skipping the disclaimer.
        CodeActivationWallet activation = open(walletLogin(), R.id.txtSignup, CodeActivationWallet.class);
        type(activation, R.id.edtCode, "275030");
        click(activation, R.id.btnSender);
        // A code other than the wallet's own is refused, and the wallet stays inactive.
        dialogShowing("Invalid activation code");
        assertFalse(gateway.bank.wallet(FATIMA).activated);

        type(activation, R.id.edtCode, "275031");
        click(activation, R.id.btnSender);
        press("You have successfully registered for Unity Wallet.", DialogInterface.BUTTON_POSITIVE);
        assertNext(activation, LoginWallet.class);
        assertTrue(gateway.bank.wallet(FATIMA).activated);
        assertEquals("walletenabled", Util.retriveStringData(app(), "walletactivatedStatus"));
        // Activation also writes a row to the local transactions table with type Activation, and
        // its stored response text is compared exactly.
        assertEquals("Trannsaction ok", new DBHand(app()).select("transactions", new String[]{"transactionsResponse"},
                "transactionsType=?", new String[]{"Activation"}, null, null, null).get(0)[0]);
    }

    @Test
    public void signInRefusesAWrongPinAndOpensTheWalletHomeWithItsBalance() {
        LoginWallet login = walletLogin();
        type(login, R.id.txt_wallet_phone_number, "08031234567");
        type(login, R.id.user_wallet_password, "9999");
        click(login, R.id.submit_wallet_Login);
        dialogShowing("Invalid Phone Number or Password");
        // A failed sign-in clears the password field.
        assertEquals("", textOf(login.findViewById(R.id.user_wallet_password)).trim());

        type(login, R.id.user_wallet_password, "1234");
        WalletMainActivity home = open(login, R.id.submit_wallet_Login, WalletMainActivity.class);
        // The balance is shown as the naira sign plus money()'s format, so 1234.5 would read
        // ₦1,234.50.
        assertEquals("\u20a6" + money(gateway.bank.walletBalance(ADA)), textOf(home.findViewById(R.id.txtBalance)).trim());
        assertEquals(ADA, textOf(home.findViewById(R.id.txtWalletPhone)).trim());
    }

    @Test
    public void recentlyResetPinIsChangedAtLoginAndChangedBackFromTheHome() {
        LoginWallet login = walletLogin();
        click(login, R.id.txtRecentlyPin);
        // The Recently Reset Pin link asks for the phone number in a dialog before opening the
        // change-PIN screen.
        Dialog ask = dialogShowing("Recently Reset Pin");
        ((EditText) ask.findViewById(R.id.et_input)).setText("08059876543");
        press("Recently Reset Pin", DialogInterface.BUTTON_POSITIVE);
        LoginChangePinActivity reset = start(LoginChangePinActivity.class, assertNext(login, LoginChangePinActivity.class));
        // 4321 is EMEKA's current PIN and 8765 the new one.
        changePin(reset, "4321", "8765");
        press("Your wallet PIN has been changed", DialogInterface.BUTTON_POSITIVE);
        assertNext(reset, LoginWallet.class);
        assertEquals("8765", gateway.bank.wallet(EMEKA).pin);

        // Signing in with 8765 proves the reset took effect before the second change.
        ChangePinWalletActivity change = open(walletSignIn(EMEKA, "8765"), R.id.txtChangePin, ChangePinWalletActivity.class);
        changePin(change, "1111", "4321");
        // A wrong old PIN is refused, and the stored PIN stays 8765.
        dialogShowing("Incorrect PIN");
        assertEquals("8765", gateway.bank.wallet(EMEKA).pin);
        changePin(change, "8765", "4321");
        press("Your wallet PIN has been changed", DialogInterface.BUTTON_POSITIVE);
        // A change made from the home returns to the home, while the reset flow returned to the
        // login.
        assertNext(change, WalletMainActivity.class);
        assertEquals("4321", gateway.bank.wallet(EMEKA).pin);
    }

    // ---- send money ----

    @Test
    public void sendingToAnotherWalletMovesTheMoneyAndTheHomeShowsTheNewBalance() {
        BigDecimal ada = gateway.bank.walletBalance(ADA);
        BigDecimal emeka = gateway.bank.walletBalance(EMEKA);
        WalletMainActivity home = walletSignIn("08031234567", "1234");
        WalletSendMoneyActivity send = open(home, R.id.txtSendMoney, WalletSendMoneyActivity.class);
        // WalletTransfer first opens without a receiver, and linear2 leads to the receiver lookup.
        WalletTransfer empty = open(send, R.id.txtWalletTransfer, WalletTransfer.class);
        ReceiverMobileActivityWallett receiver = open(empty, R.id.linear2, ReceiverMobileActivityWallett.class);
        type(receiver, R.id.receiver_phone_number, "08059876543");
        // Submitting the receiver looks the number up and opens a second WalletTransfer filled
        // with the receiver's name and phone.
        WalletTransfer transfer = open(receiver, R.id.submit_receiver, WalletTransfer.class);
        assertEquals("EMEKA", textOf(transfer.findViewById(R.id.first_name)).trim());
        assertEquals("NWOSU", textOf(transfer.findViewById(R.id.last_name)).trim());
        assertEquals(EMEKA, textOf(transfer.findViewById(R.id.txtUserName)).trim());
        // The amount is typed with a thousands separator and is expected to be read as 1500.
        type(transfer, R.id.bank_transfer_amount, "1,500");
        type(transfer, R.id.transaction_purpose, "Lunch");
        type(transfer, R.id.user_transaction_pin, "1234");
        click(transfer, R.id.submit_bank_transfer);
        press("Receiver's Mobile No - " + EMEKA, DialogInterface.BUTTON_POSITIVE);
        // After the confirmation, the reply names the receiver and the amount in NGN with two
        // decimals.
        dialogShowing("You have sent NGN1,500.00 to EMEKA NWOSU");
        assertEquals(ada.subtract(new BigDecimal("1500")), gateway.bank.walletBalance(ADA));
        assertEquals(emeka.add(new BigDecimal("1500")), gateway.bank.walletBalance(EMEKA));

        // The home from before is still live; refreshing its balance first asks for the PIN in a
        // dialog.
        click(home, R.id.imgRefresh);
        Dialog ask = dialogShowing("refresh your wallet balance");
        ((EditText) ask.findViewById(R.id.user__pin)).setText("1234");
        press("refresh your wallet balance", DialogInterface.BUTTON_POSITIVE);
        final View balance = home.findViewById(R.id.txtBalance);
        final String shown = "\u20a6" + money(ada.subtract(new BigDecimal("1500")));
        // The refresh completes asynchronously, so the test waits until the shown text equals the
        // pre-transfer balance minus 1500.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return textOf(balance).trim().equals(shown);
            }
        });
    }

    @Test
    public void walletTransfersAreRefusedForAnUnknownReceiverAWrongPinOrTooBigAnAmount() {
        Util.SaveStringData(app(), "walletPhoneNumber", ADA);
        ReceiverMobileActivityWallett receiver = start(ReceiverMobileActivityWallett.class, null);
        type(receiver, R.id.receiver_phone_number, "08000000001");
        click(receiver, R.id.submit_receiver);
        // An unknown local number is reported in its 234 form, and no next screen is started.
        dialogShowing("No wallet for 2348000000001");
        assertNull(shadowOf(receiver).getNextStartedActivity());

        BigDecimal ada = gateway.bank.walletBalance(ADA);
        BigDecimal emeka = gateway.bank.walletBalance(EMEKA);
        // The extras give WalletTransfer the receiver as the lookup screen would pass it, which
        // skips the lookup.
        Intent named = new Intent().putExtra("firstName", "EMEKA").putExtra("lastName", "NWOSU").putExtra("phoneNumber", EMEKA);
        WalletTransfer transfer = start(WalletTransfer.class, named);
        type(transfer, R.id.bank_transfer_amount, "500");
        type(transfer, R.id.transaction_purpose, "Rent");
        // 4321 is not ADA's PIN, so the transfer is refused after confirmation.
        type(transfer, R.id.user_transaction_pin, "4321");
        click(transfer, R.id.submit_bank_transfer);
        press("Receiver's Mobile No", DialogInterface.BUTTON_POSITIVE);
        dialogShowing("Incorrect PIN");
        // An amount far above the balance passes confirmation but is refused as insufficient.
        type(transfer, R.id.bank_transfer_amount, "9,999,999");
        type(transfer, R.id.user_transaction_pin, "1234");
        click(transfer, R.id.submit_bank_transfer);
        press("Amount -  9,999,999", DialogInterface.BUTTON_POSITIVE);
        dialogShowing("Insufficient funds");
        // Neither wallet changed after the two refusals.
        assertEquals(ada, gateway.bank.walletBalance(ADA));
        assertEquals(emeka, gateway.bank.walletBalance(EMEKA));
    }

    @Test
    public void sendingToABankAccountTakesTheBankAndNameFromThePicker() {
        BigDecimal ada = gateway.bank.walletBalance(ADA);
        BigDecimal account = gateway.bank.balance("0987654321");
        WalletSendMoneyActivity send = open(walletSignIn("08031234567", "1234"), R.id.txtSendMoney, WalletSendMoneyActivity.class);
        WalletBankTransfer transfer = open(send, R.id.txtBankTransfer, WalletBankTransfer.class);
        click(transfer, R.id.linear2);
        // The bank picker is launched for a result and carries the sender's wallet phone as the
        // Account extra.
        Intent pick = shadowOf(transfer).getNextStartedActivityForResult().intent;
        assertEquals(ADA, pick.getStringExtra("Account"));
        WalletBankPicker picker = start(WalletBankPicker.class, pick);
        RecyclerView banks = (RecyclerView) picker.findViewById(R.id.recycler);
        banks.measure(0, 0);
        // Measuring and laying out make the RecyclerView create its rows; without this
        // getChildAt(0) has no child to return.
        banks.layout(0, 0, 1000, 1000);
        assertEquals("Unity", banks.getChildAt(0).findViewById(R.id.icon).getContentDescription());
        assertTrue(banks.getChildAt(0).performClick());
        type(picker, R.id.account_number, "0987654321");
        click(picker, R.id.verify);
        // Verifying the account shows the holder's name, and accepting it finishes the picker with
        // a result.
        press("EMEKA NWOSU", DialogInterface.BUTTON_POSITIVE);
        assertTrue(picker.isFinishing());
        // The two screens were started separately, so the test relays the picker's result intent
        // to the transfer screen itself.
        shadowOf(transfer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("0987654321", textOf(transfer.findViewById(R.id.lblUserAccountNumber)).trim());
        assertEquals("EMEKA", textOf(transfer.findViewById(R.id.first_name)).trim());

        type(transfer, R.id.bank_transfer_amount, "2,000");
        type(transfer, R.id.benficiary_mobile, "08059876543");
        type(transfer, R.id.user_transaction_pin, "1234");
        click(transfer, R.id.submit_bank_transfer);
        press("Recipient Account Number - 0987654321", DialogInterface.BUTTON_POSITIVE);
        // The success dialog must be accepted before the screen moves to the wallet home.
        press("Transfer of NGN2,000.00 to EMEKA NWOSU", DialogInterface.BUTTON_POSITIVE);
        assertNext(transfer, WalletMainActivity.class);
        assertEquals(ada.subtract(new BigDecimal("2000")), gateway.bank.walletBalance(ADA));
        // The destination account is credited by the same 2000 the wallet lost.
        assertEquals(account.add(new BigDecimal("2000")), gateway.bank.balance("0987654321"));
    }

    // ---- airtime ----

    @Test
    public void airtimeFromTheWalletHomeIsPaidFromTheWallet() {
        BigDecimal ada = gateway.bank.walletBalance(ADA);
        WalletBuyAirtimeActivity airtime = open(walletSignIn("08031234567", "1234"), R.id.txtAirtimeTopup, WalletBuyAirtimeActivity.class);
        ((RadioButton) airtime.findViewById(R.id.imgMtn)).setChecked(true);
        ((CheckBox) airtime.findViewById(R.id.selfCheck)).setChecked(true);
        // With the self checkbox ticked, no number is typed and the airtime goes to ADA's own
        // number.
        type(airtime, R.id.topup_amount, "200");
        type(airtime, R.id.user_topup_pin, "1234");
        click(airtime, R.id.btnSend);
        press("Telco - MTN", DialogInterface.BUTTON_POSITIVE);
        press("Airtime of NGN200.00 sent to " + ADA + " MTN", DialogInterface.BUTTON_POSITIVE);
        assertNext(airtime, WalletMainActivity.class);
        assertEquals(ada.subtract(new BigDecimal("200")), gateway.bank.walletBalance(ADA));
    }

    @Test
    public void airtimeFromTheWalletLoginNeedsFiftyNairaAndTheRightPin() {
        // This screen is reached from the login without signing in, so the paying wallet comes
        // only from the stored phone.
        Util.SaveStringData(app(), "walletPhoneNumber", EMEKA);
        BigDecimal emeka = gateway.bank.walletBalance(EMEKA);
        WalletBuyAirtimeExt airtime = open(walletLogin(), R.id.txtAirtimeTopup, WalletBuyAirtimeExt.class);
        ((RadioButton) airtime.findViewById(R.id.imgGlo)).setChecked(true);
        type(airtime, R.id.topup_mobile_number, "08051234567");
        // 40 is under the 50 floor and is refused before any confirmation.
        type(airtime, R.id.topup_amount, "40");
        type(airtime, R.id.user_topup_pin, "4321");
        click(airtime, R.id.btnSend);
        dialogShowing("equal to or greater than 50 Naira");
        type(airtime, R.id.topup_amount, "100");
        // 1234 is not EMEKA's PIN, so the purchase is refused after the telco confirmation.
        type(airtime, R.id.user_topup_pin, "1234");
        click(airtime, R.id.btnSend);
        press("Telco - GLO", DialogInterface.BUTTON_POSITIVE);
        dialogShowing("Incorrect PIN");
        assertEquals(emeka, gateway.bank.walletBalance(EMEKA));

        type(airtime, R.id.user_topup_pin, "4321");
        click(airtime, R.id.btnSend);
        press("Telco - GLO", DialogInterface.BUTTON_POSITIVE);
        press("Airtime of NGN100.00 sent to 2348051234567 GLO", DialogInterface.BUTTON_POSITIVE);
        // Because the user never signed in, success returns to the login rather than the home.
        assertNext(airtime, LoginWallet.class);
        assertEquals(emeka.subtract(new BigDecimal("100")), gateway.bank.walletBalance(EMEKA));
    }

    // ---- funding, FAQ ----

    @Test
    public void fundingWithACardLoadsTheCardPageForTheWalletAndAmount() {
        FundWalletActivity fund = open(walletSignIn("08031234567", "1234"), R.id.txtFundWallet, FundWalletActivity.class);
        FundWithCard card = open(fund, R.id.txtCard, FundWithCard.class);
        click(card, R.id.btnSubmit);
        // Submitting with no amount is refused on the screen.
        dialogShowing("Please Enter a valid amount!");
        type(card, R.id.amount, "5,000");
        MasterCardFunding page = open(card, R.id.btnSubmit, MasterCardFunding.class);
        WebView web = (WebView) page.findViewById(R.id.webViewFundCard);
        // The card page URL is built from the gateway's port, the wallet phone, NGN and the amount
        // with its separator removed (5,000 becomes 5000), plus a fixed cardtype.
        assertEquals("http://127.0.0.1:" + gateway.port() + "/WebConnectPlus/pmlcfXn/xc.jsp?phoneno=" + ADA + "&curr=NGN&amount=5000&cardtype=2",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theFaqOpensFromTheHomeAndShowsAnAnswerWhenItsQuestionIsTapped() {
        UnityWalletFAQActivity faq = open(walletSignIn("08031234567", "1234"), R.id.txtFaq, UnityWalletFAQActivity.class);
        // Answers start hidden and show only after their question is tapped.
        assertEquals(View.GONE, faq.findViewById(R.id.txtFaqa1).getVisibility());
        click(faq, R.id.txtFaqq1);
        assertEquals(View.VISIBLE, faq.findViewById(R.id.txtFaqa1).getVisibility());
        assertFalse(textOf(faq.findViewById(R.id.txtFaqa1)).trim().isEmpty());
    }

    // ---- saved transactions ----

    @Test
    public void savedTransactionsAreListedRenamedDeletedAndSentAgain() {
        Util.SaveStringData(app(), "walletPhoneNumber", ADA);
        // walletPhoneNumber is seeded first because saveFave reads it to count the favourites
        // before creating one.
        saveFave(new WalletFaves.Create.WALLET(ADA, EMEKA, "Emeka wallet", EMEKA));
        saveFave(new WalletFaves.Create.AIRTIME(ADA, "MTN", "2348031112233", "Old line"));
        WalletSavedTransaction saved = open(walletSignIn("08031234567", "1234"), R.id.txtSavedTxn, WalletSavedTransaction.class);
        RecyclerView list = (RecyclerView) saved.findViewById(R.id.my_recycler_view);
        // The wallet favourite's row also shows the receiver's number beside its nickname.
        assertTrue(textOf(row(list, "Emeka wallet")).contains(EMEKA));

        row(list, "Old line").findViewById(R.id.edit_button).performClick();
        // The edit button asks for a new nickname in a dialog.
        Dialog edit = dialogShowing("Enter another name to save this favorite as:");
        ((EditText) edit.findViewById(R.id.user__pin)).setText("Mum's line");
        press("Enter another name to save this favorite as:", DialogInterface.BUTTON_POSITIVE);
        row(list, "Mum's line");
        // The bank's favourite, found by its service id, now carries the new nickname.
        assertEquals("Mum's line", fave(ADA, "2348031112233").nickname);

        // A long press asks to confirm deletion, and accepting removes the row and the bank's
        // favourite.
        row(list, "Mum's line").performLongClick();
        press("Are you sure you want to delete this saved transaction?", DialogInterface.BUTTON_POSITIVE);
        gone(list, "Mum's line");
        assertNull(fave(ADA, "2348031112233"));

        BigDecimal ada = gateway.bank.walletBalance(ADA);
        BigDecimal emeka = gateway.bank.walletBalance(EMEKA);
        row(list, "Emeka wallet").findViewById(R.id.send_button).performClick();
        // The send button opens the send screen for that favourite, showing its nickname.
        WalletSavedTransactionSend again = start(WalletSavedTransactionSend.class, assertNext(saved, WalletSavedTransactionSend.class));
        assertEquals("Emeka wallet", textOf(again.findViewById(R.id.nickname)).trim());
        type(again, R.id.bank_transfer_amount, "700");
        type(again, R.id.user_transaction_pin, "1234");
        click(again, R.id.submit_bank_transfer);
        press("Beneficiary Account - " + EMEKA, DialogInterface.BUTTON_POSITIVE);
        press("You have sent NGN700.00 to EMEKA NWOSU", DialogInterface.BUTTON_POSITIVE);
        // After success the send screen finishes itself.
        assertTrue(again.isFinishing());
        assertEquals(ada.subtract(new BigDecimal("700")), gateway.bank.walletBalance(ADA));
        assertEquals(emeka.add(new BigDecimal("700")), gateway.bank.walletBalance(EMEKA));
    }

    @Test
    public void aSavedBillerAsksToConfirmTheTypedAmountBeforePaying() {
        Util.SaveStringData(app(), "walletPhoneNumber", EMEKA);
        saveFave(new WalletFaves.Create.BILLER(EMEKA, "SHOPRITE", "MER00123", "Groceries"));
        WalletSavedTransaction saved = start(WalletSavedTransaction.class, null);
        row((RecyclerView) saved.findViewById(R.id.my_recycler_view), "Groceries").findViewById(R.id.send_button).performClick();
        WalletSavedTransactionSend again = start(WalletSavedTransactionSend.class, assertNext(saved, WalletSavedTransactionSend.class));
        Dialog early = ShadowDialog.getLatestDialog();
        // Opening a saved biller must not show a dialog on its own, so the latest dialog is either
        // absent or already closed.
        assertTrue(early == null || !early.isShowing());

        BigDecimal emeka = gateway.bank.walletBalance(EMEKA);
        type(again, R.id.bank_transfer_amount, "1,200");
        type(again, R.id.user_transaction_pin, "4321");
        click(again, R.id.submit_bank_transfer);
        // The negative button cancels at the confirmation, and the balance stays unchanged.
        press("Amount -  1,200", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(emeka, gateway.bank.walletBalance(EMEKA));
        // The second submit reuses the typed amount and PIN and confirms this time.
        click(again, R.id.submit_bank_transfer);
        press("Amount -  1,200", DialogInterface.BUTTON_POSITIVE);
        dialogShowing("Payment of NGN1,200.00 to SHOPRITE for MER00123 was successful.");
        assertEquals(emeka.subtract(new BigDecimal("1200")), gateway.bank.walletBalance(EMEKA));
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String money(BigDecimal amount) {
        // Two fixed decimals with thousands grouping, so 1500 becomes "1,500.00" and 0.5 becomes
        // "0.50".
        return new DecimalFormat("#,##0.00").format(amount);
    }

    /** Login's wallet icon opens LoginWallet. */
    private static LoginWallet walletLogin() {
        // Starts the main Login screen and switches to the wallet login through txtSwitchWallet.
        return open(start(Login.class, null), R.id.txtSwitchWallet, LoginWallet.class);
    }

    private static WalletMainActivity walletSignIn(String phone, String pin) {
        LoginWallet login = walletLogin();
        type(login, R.id.txt_wallet_phone_number, phone);
        type(login, R.id.user_wallet_password, pin);
        return open(login, R.id.submit_wallet_Login, WalletMainActivity.class);
    }

    /** Clicks the view and starts the screen it opens, which must be the given one. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        // assertNext both checks the target class and returns the intent that start then uses.
        return start(screen, assertNext(from, screen));
    }

    private static Intent assertNext(Activity from, Class<? extends Activity> screen) {
        Intent next = nextScreen(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Presses a button of the dialog that shows the text. */
    private static void press(String text, int which) {
        // Finds the dialog showing the text, then presses the given button on it.
        press(dialogShowing(text), which);
    }

    private static void changePin(Activity screen, String old, String pin) {
        // The new PIN is typed twice, into both the new and confirm fields, so every change passes
        // the match check.
        type(screen, R.id.old_pin, old);
        type(screen, R.id.new_pin, pin);
        type(screen, R.id.confirmed_new_pin, pin);
        click(screen, R.id.submit_change_pin);
    }

    /** Saves a favourite the way the payment screens do when "Save to favourites" is ticked. */
    private static void saveFave(WalletFaves.Create fave) {
        // The favourite count is taken before creating, so the wait below can tell when the new
        // one has arrived.
        final String phone = Util.retriveStringData(app(), "walletPhoneNumber");
        final int before = gateway.bank.faves(phone).size();
        WalletFaves.create(app(), fave);
        // WalletFaves.create is asynchronous, so the helper waits until the bank's list for the
        // stored phone has grown.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gateway.bank.faves(phone).size() > before;
            }
        });
    }

    private static Bank.Fave fave(String phone, String serviceid) {
        for (Bank.Fave f : gateway.bank.faves(phone)) {
            // Matches on service id alone within the phone's favourites; returns null when none
            // matches, which the delete check relies on.
            if (serviceid.equals(f.serviceid)) {
                return f;
            }
        }
        return null;
    }

    /** Lays the list out and returns the position of the row showing the nickname, or -1. */
    private static int find(RecyclerView list, String nickname) {
        list.measure(0, 0);
        // The tall 5000 layout lets more rows be bound; findViewHolderForAdapterPosition returns
        // null for rows not laid out, and those are skipped.
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // Requiring the nickname followed by a newline stops "Emeka" from matching a row named
            // "Emeka wallet".
            if (h != null && textOf(h.itemView).startsWith(nickname + "\n")) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the row showing the nickname and returns it. */
    private static View row(final RecyclerView list, final String nickname) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(list, nickname) >= 0;
            }
        });
        // find is run again after the wait so the row is taken from a fresh layout.
        return list.findViewHolderForAdapterPosition(find(list, nickname)).itemView;
    }

    private static void gone(final RecyclerView list, final String nickname) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until no laid-out row shows the nickname, which is how deletion is
                // confirmed on screen.
                return find(list, nickname) < 0;
            }
        });
    }
}
