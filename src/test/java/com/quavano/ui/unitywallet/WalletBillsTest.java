/*
 * Drives the wallet's bill-payment screens end to end against the test gateway's Bank model. Each
 * test reaches a biller through the wallet home, Bill Payments, a category tile and a grid
 * position, fills the form, taps send, accepts the amount confirmation and checks the reply
 * dialog. Balances and the bank's last payment are compared before and after each step. A refused
 * attempt must therefore leave the balance unchanged, and a successful one must debit exactly the
 * amount to the expected biller and customer id. Saved favourites are checked by polling the
 * bank's favourite list for PHONE.
 */
package com.quavano.ui.unitywallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavano.ui.GatewayTestBase;
import com.quavano.ui.R;
import com.quavano.ui.util.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import gateway.Bank;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Bill payments from EMEKA's wallet, reached from the wallet home. */
public class WalletBillsTest extends GatewayTestBase {
    /**
     * The wallet phone in its full 234 form; it is stored as walletPhoneNumber and used by
     * balance, paid and hasFave.
     */
    static final String PHONE = "2348059876543";

    /** The wallet home as LoginWallet's success leaves it. */
    static WalletMainActivity walletHome() {
        Util.SaveStringData(RuntimeEnvironment.getApplication(), "walletPhoneNumber", PHONE);
        // walletBalance is only a stored display string; the tests read the real balance from the
        // bank through balance(), never from this value.
        Util.SaveStringData(RuntimeEnvironment.getApplication(), "walletBalance", " 50,000.00");
        return start(WalletMainActivity.class, null);
    }

    /** Wallet home, Bill Payments, a tile and a biller of its grid: the pay screen that opens. */
    static <T extends Activity> T openBiller(Class<T> screen, int tile, int grid, final int pos) {
        // Seeds the stored phone and balance that a successful wallet login would leave, so this
        // chain starts without signing in.
        WalletMainActivity home = walletHome();
        click(home, R.id.txtBillPayments);
        // nextScreen(home) gives the intent the Bill Payments click launched, and starting it
        // builds the bills screen.
        PayWalletBillsActivity bills = start(PayWalletBillsActivity.class, nextScreen(home));
        click(bills, tile);
        final GridView g = (GridView) bills.findViewById(grid);
        // The grid's adapter is filled after the tile click, so the test waits until it holds more
        // than pos items; clicking earlier would hit a position that does not exist yet.
        waitFor(() -> g.getAdapter().getCount() > pos);
        // The position is also passed as the item id, and no view is given.
        g.performItemClick(null, pos, pos);
        return next(bills, screen);
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent next = nextScreen(from);
        // Comparing the launched class name makes a test fail at the wrong screen, instead of
        // starting an unexpected activity and failing later.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** Taps the button, accepts the confirmation showing the amount, and returns the reply dialog showing the text. */
    static Dialog confirm(Activity a, int send, String amount, String reply) {
        click(a, send);
        // The amount text, with its two spaces after the dash, identifies the confirmation dialog,
        // and BUTTON_POSITIVE accepts it.
        press(dialogShowing("Amount -  " + amount), BUTTON_POSITIVE);
        return dialogShowing(reply);
    }

    static void select(Activity a, int spinner, int pos) {
        ((Spinner) a.findViewById(spinner)).setSelection(pos);
        // Idling the main looper lets the spinner's selection callbacks run before the next step
        // reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BigDecimal balance() {
        return gateway.bank.walletBalance(PHONE);
    }

    /** The wallet paid the amount to the biller for the customer number. */
    static void paid(BigDecimal before, int amount, String biller, String custId) {
        // BigDecimal.equals also compares scale, so the bank balance must come back at the same
        // scale as before; for example, 50000.00 minus 100 is expected as 49900.00.
        assertEquals(before.subtract(new BigDecimal(amount)), balance());
        Bank.Payment p = gateway.bank.lastPayment();
        // The three fields are joined into one string, so a mismatch shows payer, biller and
        // customer id together.
        assertEquals(PHONE + " " + biller + " " + custId, p.from + " " + p.to + " " + p.custId);
    }

    static boolean hasFave(String alias, String serviceId) {
        for (Bank.Fave f : gateway.bank.faves(PHONE)) {
            // serviceId is the receiver of equals, so a favourite whose serviceid is null simply
            // does not match.
            if (f.merchantalias.equals(alias) && serviceId.equals(f.serviceid)) return true;
        }
        return false;
    }

    @Test
    public void electricityPaysThePostpaidMeterAndRefusesPrepaidUnder1000() {
        PayWalletElectricity pay = openBiller(PayWalletElectricity.class, R.id.rel_electricity, R.id.grid_electricity_providers, 0);
        BigDecimal before = balance();
        type(pay, R.id.txtMeterNo, "04123456789");
        type(pay, R.id.txtConfirmMeterNo, "04123456789");
        type(pay, R.id.txtAmount, "500");
        type(pay, R.id.txtPin, "4321");
        click(pay, R.id.btnSend);
        // The default payment type refuses 500 as under its 1000 floor, so send stops at a
        // validation dialog before any confirmation or debit.
        dialogShowing("greater than 1000 Naira for the prepaid meter");

        // Switching to the other payment type at position 1 lifts that floor, so a 100 amount is
        // accepted.
        select(pay, R.id.spnPaymentType, 1);
        type(pay, R.id.txtAmount, "100");
        Dialog done = confirm(pay, R.id.btnSend, "100", "was successful");
        // before was read ahead of the refused attempt, so this also proves the refusal debited
        // nothing.
        paid(before, 100, "PHCNPP-IKEDC", "04123456789");
        press(done, BUTTON_POSITIVE);
        // Accepting the success dialog returns to the bills list.
        next(pay, PayWalletBillsActivity.class);
    }

    @Test
    public void cableTvVerifiesTheSmartcardThenPaysTheDueAmountAndRefusesAnUnknownCard() {
        // Cable position 2 opens a verify-first screen that asks for the smartcard before any
        // amount.
        PayWalletCableTvVerify verify = openBiller(PayWalletCableTvVerify.class, R.id.rel_cableTv, R.id.grid_cable_providers, 2);
        type(verify, R.id.txtSmartCardNo, "2099999999");
        click(verify, R.id.btnVerify);
        // An unknown card is refused at verification, and no next screen is checked.
        dialogShowing("2099999999 not found");

        type(verify, R.id.txtSmartCardNo, "2012345678");
        click(verify, R.id.btnVerify);
        // Accepting the due-amount dialog moves on to the final screen with the amount fixed, so
        // no amount is typed there.
        press(dialogShowing("Due Amount: 1250"), BUTTON_POSITIVE);
        PayWalletCableTvFinal pay = next(verify, PayWalletCableTvFinal.class);
        assertEquals("GOtv Value", textOf(pay.findViewById(R.id.lblElectricityDistroSub)).trim());
        BigDecimal before = balance();
        type(pay, R.id.txtPin, "4321");
        // The confirmation shows the due amount with a thousands separator, while paid compares
        // the plain 1250.
        confirm(pay, R.id.btnSend, "1,250", "was successful");
        paid(before, 1250, "GOTV", "2012345678");
    }

    @Test
    public void startimesPaysTheTypedAmountAndShowsAWrongPinRefusal() {
        PayWalletCableTv pay = openBiller(PayWalletCableTv.class, R.id.rel_cableTv, R.id.grid_cable_providers, 3);
        BigDecimal before = balance();
        type(pay, R.id.txtSmartCardNo, "0212345678");
        type(pay, R.id.txtConfirmSmartCardNo, "0212345678");
        type(pay, R.id.txtAmount, "50");
        type(pay, R.id.txtPin, "1111");
        // A wrong PIN is refused after confirmation, and the balance check that follows proves
        // nothing was debited.
        confirm(pay, R.id.btnSend, "50", "Incorrect PIN");
        assertEquals(before, balance());

        type(pay, R.id.txtPin, "4321");
        confirm(pay, R.id.btnSend, "50", "was successful");
        // The same before still applies, because the first attempt took nothing.
        paid(before, 50, "STARTIMES", "0212345678");
    }

    @Test
    public void kweseOffersTheDecodersPlansThenPaysOneAndRefusesAnUnknownDecoder() {
        CableWalletTvKwese pay = openBiller(CableWalletTvKwese.class, R.id.rel_cableTv, R.id.grid_cable_providers, 4);
        type(pay, R.id.intServ, "8099999999");
        click(pay, R.id.btnVerify);
        // An unknown decoder is refused before any plan is offered.
        dialogShowing("8099999999 not found");

        type(pay, R.id.intServ, "8012345678");
        click(pay, R.id.btnVerify);
        // Verification loads the decoder's plans asynchronously; the test waits until the amount
        // field shows the plan price, 1,999.
        waitFor(() -> textOf(pay.findViewById(R.id.txtAmount)).contains("1,999"));
        BigDecimal before = balance();
        type(pay, R.id.txtPin, "4321");
        Dialog done = confirm(pay, R.id.btnSend, "1,999", "was successful");
        paid(before, 1999, "KWESETV", "8012345678");
        press(done, BUTTON_POSITIVE);
        // This biller returns to the wallet home after success, not to the bills list.
        next(pay, WalletMainActivity.class);
    }

    @Test
    public void churchPaysTheChosenDonationAndRefusesNoDonationType() {
        PayWalletChurchesActivity pay = openBiller(PayWalletChurchesActivity.class, R.id.rel_churches, R.id.grid_churches, 0);
        BigDecimal before = balance();
        type(pay, R.id.txtDescription, "March tithe");
        type(pay, R.id.txtAmount, "50");
        type(pay, R.id.txtPin, "4321");
        click(pay, R.id.btnSend);
        // With no donation type chosen, send is refused before any confirmation.
        dialogShowing("Please select an Offering Type");

        select(pay, R.id.spnChurchType, 1);
        confirm(pay, R.id.btnSend, "50", "was successful");
        // The customer id recorded is the chosen donation type, TITHE, not the typed description.
        paid(before, 50, "RCCG", "TITHE");
    }

    @Test
    public void internetMerchantPaysAndShowsAnInsufficientFundsRefusal() {
        PayWalletMerchant pay = openBiller(PayWalletMerchant.class, R.id.rel_internet, R.id.grid_internet_providers, 2);
        BigDecimal before = balance();
        type(pay, R.id.intServ, "SW12345");
        type(pay, R.id.confirmServ, "SW12345");
        type(pay, R.id.txtAmount, "900000");
        type(pay, R.id.txtPin, "4321");
        // An amount far above the wallet's balance passes confirmation but is refused by the
        // gateway, leaving the balance unchanged.
        confirm(pay, R.id.btnSend, "900,000", "Insufficient funds");
        assertEquals(before, balance());

        // Only the amount is retyped; the ids and PIN from the refused attempt stay in the form.
        type(pay, R.id.txtAmount, "50");
        confirm(pay, R.id.btnSend, "50", "was successful");
        paid(before, 50, "SWIFT", "SW12345");
    }

    @Test
    public void spectranetVerifiesTheCustomerThenPaysAndRefusesNoSpectranetType() {
        PayWalletVerifyMerchant pay = openBiller(PayWalletVerifyMerchant.class, R.id.rel_internet, R.id.grid_internet_providers, 1);
        type(pay, R.id.intServ, "1402123456");
        click(pay, R.id.btnVerify);
        // Verify refuses to run until a type is picked in spinnerSpecType.
        dialogShowing("Please select a Spectranet Type");

        select(pay, R.id.spinnerSpecType, 1);
        click(pay, R.id.btnVerify);
        // A successful verification shows the customer's details in a dialog before the amount is
        // typed.
        dialogShowing("First Name - ADA");
        BigDecimal before = balance();
        type(pay, R.id.txtAmount, "50");
        type(pay, R.id.txtPin, "4321");
        Dialog done = confirm(pay, R.id.btnSend, "50", "was successful");
        paid(before, 50, "SPECTRANET", "1402123456");
        press(done, BUTTON_POSITIVE);
        next(pay, WalletMainActivity.class);
    }

    @Test
    public void remitaVerifiesTheServiceIdThenPaysAndRefusesAnUnknownOne() {
        PayWalletRemittaActivity pay = openBiller(PayWalletRemittaActivity.class, R.id.rel_utilities, R.id.grid_utility_providers, 2);
        type(pay, R.id.txtServiceId, "310000000000");
        type(pay, R.id.txtConfirmServiceId, "310000000000");
        click(pay, R.id.verify);
        // An unknown service id is refused at verification.
        dialogShowing("Customer number 310000000000 not found");

        type(pay, R.id.txtServiceId, "310007766554");
        type(pay, R.id.txtConfirmServiceId, "310007766554");
        click(pay, R.id.verify);
        // A known service id shows the agency it belongs to.
        dialogShowing("LAGOS STATE INTERNAL REVENUE SERVICE");
        BigDecimal before = balance();
        type(pay, R.id.txtAmount, "50");
        type(pay, R.id.txtPin, "4321");
        Dialog done = confirm(pay, R.id.btnSend, "50", "was successful");
        paid(before, 50, "REMITTA", "310007766554");
        press(done, BUTTON_POSITIVE);
        next(pay, PayWalletBillsActivity.class);
    }

    @Test
    public void utilityPaysAndSavesTheFavouriteAndShowsAWrongPinRefusal() {
        PayWalletUtilities pay = openBiller(PayWalletUtilities.class, R.id.rel_utilities, R.id.grid_utility_providers, 3);
        BigDecimal before = balance();
        type(pay, R.id.txtServiceId, "LW-2201");
        type(pay, R.id.txtConfirmServiceId, "LW-2201");
        type(pay, R.id.txtAmount, "50");
        type(pay, R.id.txtPin, "1111");
        confirm(pay, R.id.btnSend, "50", "Incorrect PIN");
        // The wrong-PIN attempt leaves the balance unchanged.
        assertEquals(before, balance());

        ((CheckBox) pay.findViewById(R.id.chkFaves)).setChecked(true);
        ((TextView) pay.findViewById(R.id.txtCheck)).setText("Waste bill");
        // chkFaves is ticked and the nickname set directly in txtCheck above, so the successful
        // payment also saves a favourite.
        type(pay, R.id.txtPin, "4321");
        confirm(pay, R.id.btnSend, "50", "was successful");
        paid(before, 50, "LAWMA", "LW-2201");
        // The favourite is saved asynchronously after payment, so the test polls the bank until it
        // appears.
        waitFor(() -> hasFave("LAWMA", "LW-2201"));
    }

    @Test
    public void airtelPostpaidVerifiesTheNumberThenPaysAndRefusesAShortPin() {
        PayWalletAirtelPostpaidDealer pay = openBiller(PayWalletAirtelPostpaidDealer.class, R.id.rel_utilities, R.id.grid_utility_providers, 0);
        type(pay, R.id.phone_number, "08021234567");
        click(pay, R.id.btnVerify);
        // Verifying the phone number shows the account holder's name.
        dialogShowing("BOLA ADE");
        BigDecimal before = balance();
        type(pay, R.id.txtAmount, "50");
        type(pay, R.id.txtPin, "432");
        click(pay, R.id.btnSend);
        // A three-digit PIN is refused on the screen itself, with no confirmation shown.
        dialogShowing("Pin must be 4 digits");

        type(pay, R.id.txtPin, "4321");
        confirm(pay, R.id.btnSend, "50", "was successful");
        paid(before, 50, "AIRTEL POSTPAID", "08021234567");
    }

    @Test
    public void dataBundleBuysThePlanSavesTheFavouriteAndShowsAWrongPinRefusal() {
        PayWalletDataActivity pay = openBiller(PayWalletDataActivity.class, R.id.rel_data, R.id.grid_data_providers, 0);
        // The plan amount is loaded asynchronously, and the field's text ends in a newline, so the
        // wait matches "500\n" exactly.
        waitFor(() -> textOf(pay.findViewById(R.id.topup_amount)).equals("500\n"));
        BigDecimal before = balance();
        type(pay, R.id.topup_mobile_number, "08031112222");
        type(pay, R.id.user_topup_pin, "1111");
        // The wrong-PIN attempt leaves the balance unchanged.
        confirm(pay, R.id.btnSend, "500", "Incorrect PIN");
        assertEquals(before, balance());

        ((CheckBox) pay.findViewById(R.id.chkFaves)).setChecked(true);
        type(pay, R.id.txtCheck, "Sister");
        type(pay, R.id.user_topup_pin, "4321");
        Dialog done = confirm(pay, R.id.btnSend, "500", "You have bought 500MB");
        // For data, the payee is the telco plus the number in 234 form (08031112222 becomes
        // 2348031112222), and the customer id is the plan code.
        paid(before, 500, "MTN 2348031112222", "MTN-500MB");
        // The favourite is keyed by the telco alias and the full number, and is polled because it
        // is saved asynchronously.
        waitFor(() -> hasFave("MTN", "2348031112222"));
        press(done, BUTTON_POSITIVE);
        next(pay, PayWalletBillsActivity.class);
    }

    @Test
    public void dataFromTheAirtimeScreenBuysThePlanSavesAWalletFavouriteAndReturnsToWalletBills() {
        WalletMainActivity home = walletHome();
        click(home, R.id.txtAirtimeTopup);
        WalletBuyAirtimeActivity airtime = next(home, WalletBuyAirtimeActivity.class);
        // Choosing the telco and ticking the data option makes the airtime screen open the data
        // screen instead.
        airtime.findViewById(R.id.imgMtn).performClick();
        airtime.findViewById(R.id.chkVtuData).performClick();
        PayWalletAirtimeDataActivity pay = next(airtime, PayWalletAirtimeDataActivity.class);
        waitFor(() -> textOf(pay.findViewById(R.id.topup_amount)).equals("500\n"));
        BigDecimal before = balance();
        type(pay, R.id.topup_mobile_number, "08033334444");
        type(pay, R.id.user_topup_pin, "4321");
        ((CheckBox) pay.findViewById(R.id.chkFaves)).setChecked(true);
        // With the favourite ticked but no name typed, send is refused before confirmation.
        click(pay, R.id.btnSend);
        dialogShowing("Please enter a name to save this favorite as");

        type(pay, R.id.txtCheck, "Brother");
        // Once a name is present, the same send goes through confirmation to the success reply.
        Dialog done = confirm(pay, R.id.btnSend, "500", "You have bought 500MB");
        paid(before, 500, "MTN 2348033334444", "MTN-500MB");
        waitFor(() -> hasFave("MTN", "2348033334444"));
        press(done, BUTTON_POSITIVE);
        // Even though this flow began on the airtime screen, success returns to the bills list.
        next(pay, PayWalletBillsActivity.class);
    }
}
