/*
 * Robolectric tests that drive the Pay Bills screens end to end against the gateway object from
 * GatewayTestBase. Each test signs in, opens a biller category, fills the form, pays with a PIN
 * and checks the alert text and the balance of account 0123456789. bills() taps the dashboard
 * tile, open() expands a category and starts the biller screen from the intent the tap produced,
 * and pay() types the PIN, sends and confirms the account alert. Favourites are checked by reading
 * the gateway's saved entries for ADA.
 */
package com.quavano.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.velsalin.masterpass.qreader.ui.MasterPassQRActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import gateway.Bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BillsTest extends GatewayTestBase {
    /**
     * The signed-in number in 234 form; bills() signs in with it in local form, and favourites are
     * looked up under this form.
     */
    private static final String ADA = "2348031234567";

    /** Signs in as ADA and opens Pay Bills from the dashboard tile. */
    private static PayBillsActivity bills() {
        return bills(signIn("08031234567", "Pass@123"));
    }

    /**
     * Taking the dashboard lets a test reuse one sign-in, as the church test does to open Saved
     * afterwards.
     */
    private static PayBillsActivity bills(UnityMain main) {
        click(main, R.id.txtBillPayments);
        return start(PayBillsActivity.class, nextScreen(main));
    }

    /** Opens a category of Pay Bills, taps its n-th biller and starts the screen that opens. */
    private static <T extends Activity> T open(PayBillsActivity bills, int header, int grid, int n, Class<T> screen) {
        // The header is tapped only when the grid is not shown, so a category left open by an
        // earlier open() call is used as it is.
        if (!bills.findViewById(grid).isShown()) {
            click(bills, header);
        }
        final GridView g = (GridView) bills.findViewById(grid);
        // The click waits until the grid's adapter holds item n.
        waitFor(() -> g.getAdapter().getCount() > n);
        g.performItemClick(null, n, n);
        Intent next = nextScreen(bills);
        // Fails at once if the tapped biller opens another screen than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** Waits for an alert showing the text and presses its positive button. */
    private static void ok(String text) {
        ((AlertDialog) dialogShowing(text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN, sends and confirms the entries. */
    private static void pay(Activity a, String pin) {
        type(a, R.id.txtPin, pin);
        click(a, R.id.btnSend);
        // Every payment here ends with an alert containing "Account To Use" whose OK is pressed.
        ok("Account To Use");
    }

    private static BigDecimal balance() {
        return gateway.bank.balance("0123456789");
    }

    private static void debited(BigDecimal before, int amount) {
        // assertEquals uses BigDecimal.equals, which compares scale too; subtract keeps the larger
        // scale of its two operands.
        assertEquals(before.subtract(new BigDecimal(amount)), balance());
    }

    private static void backToBills(Activity a) {
        // After a successful payment these screens go back to Pay Bills; nextScreen(a) must name
        // it.
        assertEquals(PayBillsActivity.class.getName(), nextScreen(a).getComponent().getClassName());
    }

    private static void favourite(Activity a, String name) {
        ((CheckBox) a.findViewById(R.id.chkFaves)).setChecked(true);
        type(a, R.id.txtCheck, name);
    }

    private static Bank.Fave fave(final String name) {
        // A one-element array lets the lambda set the result; if several entries share the
        // nickname, the last one wins.
        final Bank.Fave[] found = new Bank.Fave[1];
        waitFor(() -> {
            for (Bank.Fave f : gateway.bank.faves(ADA)) {
                found[0] = name.equals(f.nickname) ? f : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void electricityPrepaidMeterIsPaidAndSavedAsFavourite() {
        // Provider 0 of the electricity grid; the saved favourite must carry the meter number as
        // serviceid and the biller's alias.
        PayElectricity pay = open(bills(), R.id.rel_electricity, R.id.grid_electricity_providers, 0, PayElectricity.class);
        BigDecimal before = balance();
        type(pay, R.id.txtMeterNo, "45012345678");
        type(pay, R.id.txtConfirmMeterNo, "45012345678");
        type(pay, R.id.txtAmount, "1500");
        favourite(pay, "Home meter");
        pay(pay, "1234");
        // A token alert follows the payment and is dismissed before the return to Pay Bills is
        // checked.
        ok("Token");
        backToBills(pay);
        debited(before, 1500);
        Bank.Fave f = fave("Home meter");
        assertEquals("45012345678", f.serviceid);
        assertEquals("PHCN-IKEDC", f.merchantalias);
    }

    @Test
    public void electricityRefusesMismatchedMetersAmountsBelowMinimumAndUnknownMeters() {
        // Each refusal happens on the same screen in turn: mismatched meter numbers, 999 under the
        // prepaid minimum of 1000, 99 under the postpaid minimum of 100 after the spinner moves to
        // index 1, and a meter the gateway does not know.
        PayElectricity pay = open(bills(), R.id.rel_electricity, R.id.grid_electricity_providers, 0, PayElectricity.class);
        BigDecimal before = balance();
        type(pay, R.id.txtMeterNo, "04123456789");
        type(pay, R.id.txtConfirmMeterNo, "04123456780");
        type(pay, R.id.txtAmount, "999");
        type(pay, R.id.txtPin, "1234");
        click(pay, R.id.btnSend);
        dialogShowing("do not match");
        type(pay, R.id.txtConfirmMeterNo, "04123456789");
        click(pay, R.id.btnSend);
        dialogShowing("1000 Naira for the prepaid");
        ((Spinner) pay.findViewById(R.id.spnPaymentType)).setSelection(1);
        // Idled so the spinner's selection takes effect before the next amount is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(pay, R.id.txtAmount, "99");
        click(pay, R.id.btnSend);
        dialogShowing("100 Naira for the postpaid");
        type(pay, R.id.txtMeterNo, "04100000000");
        type(pay, R.id.txtConfirmMeterNo, "04100000000");
        type(pay, R.id.txtAmount, "500");
        pay(pay, "1234");
        dialogShowing("04100000000 not found");
        // None of the refused attempts may change the balance.
        assertEquals(before, balance());
    }

    @Test
    public void cableSmartcardIsVerifiedThenPaidForANewBouquet() {
        // Cable index 2 verifies the card, which reports a due amount; picking the second bouquet
        // row sets the amount to 1,900, which is then debited.
        PayCableTvVerify verify = open(bills(), R.id.rel_cableTv, R.id.grid_cable_providers, 2, PayCableTvVerify.class);
        type(verify, R.id.txtSmartCardNo, "2012345678");
        click(verify, R.id.btnVerify);
        ok("Due Amount: 1250");
        PayCableTvFinal pay = start(PayCableTvFinal.class, nextScreen(verify));
        assertEquals("GOtv Value", textOf(pay.findViewById(R.id.lblElectricityDistroSub)).trim());
        click(pay, R.id.change_bouquet);
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Measured and laid out by hand so getChildAt(1) returns a row that can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        assertEquals("1,900", textOf(pay.findViewById(R.id.txtAmount)).trim());
        BigDecimal before = balance();
        pay(pay, "1234");
        ok("Payment of NGN1,900.00 to GOTV for 2012345678 was successful");
        // This screen finishes itself after paying rather than going back to Pay Bills.
        assertTrue(pay.isFinishing());
        debited(before, 1900);
    }

    @Test
    public void startimesIsPaidOnTheCableScreen() {
        // Cable index 3 opens the single-step screen, where the card number is typed twice instead
        // of being verified.
        PayCableTv pay = open(bills(), R.id.rel_cableTv, R.id.grid_cable_providers, 3, PayCableTv.class);
        BigDecimal before = balance();
        type(pay, R.id.txtSmartCardNo, "0211223344");
        type(pay, R.id.txtConfirmSmartCardNo, "0211223344");
        type(pay, R.id.txtAmount, "2200");
        pay(pay, "1234");
        ok("to STARTIMES for 0211223344 was successful");
        backToBills(pay);
        debited(before, 2200);
    }

    @Test
    public void kweseDecoderIsVerifiedAndPaidForAChosenPlan() {
        // Verifying makes Send visible and fills the plan spinner; the 4999 plan at item 1 is
        // chosen and exactly that price is debited.
        CableTvKwese pay = open(bills(), R.id.rel_cableTv, R.id.grid_cable_providers, 4, CableTvKwese.class);
        type(pay, R.id.intServ, "8012345678");
        click(pay, R.id.btnVerify);
        waitFor(() -> pay.findViewById(R.id.btnSend).getVisibility() == View.VISIBLE);
        Spinner plans = (Spinner) pay.findViewById(R.id.bouquetType);
        assertEquals("Kwese Premium for 4999", plans.getAdapter().getItem(1).toString());
        plans.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        BigDecimal before = balance();
        pay(pay, "1234");
        ok("Payment of NGN4,999.00 to KWESETV");
        debited(before, 4999);
    }

    @Test
    public void churchDonationIsPaidAndSavedAsFavourite() {
        // Uses its own dashboard so the new favourite can then be found as a row on the Saved
        // screen through FavouritesTest.
        UnityMain main = signIn("08031234567", "Pass@123");
        PayChurchesActivity pay = open(bills(main), R.id.rel_churches, R.id.grid_churches, 0, PayChurchesActivity.class);
        BigDecimal before = balance();
        ((Spinner) pay.findViewById(R.id.spnChurchType)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(pay, R.id.txtDescription, "March tithe");
        type(pay, R.id.txtAmount, "5000");
        favourite(pay, "Church tithe");
        pay(pay, "1234");
        ok("to RCCG for TITHE was successful");
        backToBills(pay);
        debited(before, 5000);
        fave("Church tithe");
        FavouritesTest.row(FavouritesTest.openSaved(main), "Church tithe", true);
    }

    @Test
    public void internetPlanIsVerifiedAndPaid() {
        // After verifying, changing the customer id makes Send refuse with a verify-first alert;
        // restoring the verified id lets the payment go through.
        PayVerifyMerchant pay = open(bills(), R.id.rel_internet, R.id.grid_internet_providers, 0, PayVerifyMerchant.class);
        type(pay, R.id.intServ, "1402123456");
        click(pay, R.id.btnVerify);
        waitFor(() -> pay.findViewById(R.id.btnSend).getVisibility() == View.VISIBLE);
        assertEquals("2,000", textOf(pay.findViewById(R.id.txtAmount)).trim());
        type(pay, R.id.intServ, "1402999999");
        type(pay, R.id.txtPin, "1234");
        click(pay, R.id.btnSend);
        DashboardTest.press(dialogShowing("Please verify the customer id before paying"), "OK");
        type(pay, R.id.intServ, "1402123456");
        BigDecimal before = balance();
        favourite(pay, "Smile home");
        pay(pay, "1234");
        ok("Payment of NGN2,000.00 to SMILE for 1402123456 was successful");
        backToBills(pay);
        debited(before, 2000);
        assertEquals("1402123456", fave("Smile home").serviceid);
    }

    @Test
    public void merchantIsPaid() {
        // Internet index 3 opens the merchant screen, where the id is typed twice and no
        // verification is done.
        PayMerchant pay = open(bills(), R.id.rel_internet, R.id.grid_internet_providers, 3, PayMerchant.class);
        BigDecimal before = balance();
        type(pay, R.id.intServ, "IPX-4455");
        type(pay, R.id.confirmServ, "IPX-4455");
        type(pay, R.id.txtAmount, "3000");
        pay(pay, "1234");
        ok("to IPNX for IPX-4455 was successful");
        backToBills(pay);
        debited(before, 3000);
    }

    @Test
    public void remitaIsVerifiedThenPaid() {
        // Verification shows the payer's name in an alert; the amount is entered only afterwards.
        PayRemittaActivity pay = open(bills(), R.id.rel_utilities, R.id.grid_utility_providers, 2, PayRemittaActivity.class);
        type(pay, R.id.txtServiceId, "310007766554");
        type(pay, R.id.txtConfirmServiceId, "310007766554");
        click(pay, R.id.verify);
        ok("LAGOS STATE INTERNAL REVENUE SERVICE");
        BigDecimal before = balance();
        type(pay, R.id.txtAmount, "15000");
        pay(pay, "1234");
        ok("to REMITTA for 310007766554 was successful");
        backToBills(pay);
        debited(before, 15000);
    }

    @Test
    public void utilityIsPaid() {
        PayUtilities pay = open(bills(), R.id.rel_utilities, R.id.grid_utility_providers, 3, PayUtilities.class);
        BigDecimal before = balance();
        type(pay, R.id.txtServiceId, "LAW-778899");
        type(pay, R.id.txtConfirmServiceId, "LAW-778899");
        type(pay, R.id.txtAmount, "2500");
        pay(pay, "1234");
        ok("to LAWMA for LAW-778899 was successful");
        backToBills(pay);
        debited(before, 2500);
    }

    @Test
    public void airtelPostpaidIsVerifiedThenPaidAndDealerBillIsPaid() {
        PayBillsActivity bills = bills();
        // Indices 0 and 1 of the utilities grid open the same class, the second titled Dealer
        // Bill; the balance check covers both payments, 3500 + 10000 = 13500.
        PayAirtelPostpaidDealer pay = open(bills, R.id.rel_utilities, R.id.grid_utility_providers, 0, PayAirtelPostpaidDealer.class);
        BigDecimal before = balance();
        type(pay, R.id.phone_number, "08021234567");
        click(pay, R.id.btnVerify);
        ok("BOLA ADE");
        type(pay, R.id.txtAmount, "3500");
        pay(pay, "1234");
        ok("to AIRTEL POSTPAID for 08021234567 was successful");
        backToBills(pay);
        PayAirtelPostpaidDealer dealer = open(bills, R.id.rel_utilities, R.id.grid_utility_providers, 1, PayAirtelPostpaidDealer.class);
        assertEquals("Dealer Bill", textOf(dealer.findViewById(R.id.headerBill)).trim());
        type(dealer, R.id.phone_number, "08021234567");
        type(dealer, R.id.txtAmount, "10000");
        pay(dealer, "1234");
        ok("to AIRTEL DEALER for 08021234567 was successful");
        debited(before, 13500);
    }

    @Test
    public void wrongPinIsRefusedAndNothingIsDebited() {
        PayBillsActivity bills = bills();
        // Read before either attempt, so PIN 9999 refused on two different screens must leave it
        // unchanged.
        BigDecimal before = balance();
        PayChurchesActivity church = open(bills, R.id.rel_churches, R.id.grid_churches, 1, PayChurchesActivity.class);
        ((Spinner) church.findViewById(R.id.spnChurchType)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(church, R.id.txtDescription, "Offering");
        type(church, R.id.txtAmount, "1000");
        pay(church, "9999");
        dialogShowing("Incorrect PIN");
        PayUtilities utility = open(bills, R.id.rel_utilities, R.id.grid_utility_providers, 3, PayUtilities.class);
        type(utility, R.id.txtServiceId, "LAW-778899");
        type(utility, R.id.txtConfirmServiceId, "LAW-778899");
        type(utility, R.id.txtAmount, "1000");
        pay(utility, "9999");
        dialogShowing("Incorrect PIN");
        assertEquals(before, balance());
    }

    @Test
    public void unknownCustomerNumbersAreRefusedAtVerification() {
        PayBillsActivity bills = bills();
        // Five verification screens each name the unknown number in an alert; the remita screen's
        // alert must also say "Could not verify".
        PayCableTvVerify cable = open(bills, R.id.rel_cableTv, R.id.grid_cable_providers, 0, PayCableTvVerify.class);
        type(cable, R.id.txtSmartCardNo, "7000000000");
        click(cable, R.id.btnVerify);
        dialogShowing("7000000000 not found");
        CableTvKwese kwese = open(bills, R.id.rel_cableTv, R.id.grid_cable_providers, 4, CableTvKwese.class);
        type(kwese, R.id.intServ, "8000000000");
        click(kwese, R.id.btnVerify);
        dialogShowing("8000000000 not found");
        PayVerifyMerchant internet = open(bills, R.id.rel_internet, R.id.grid_internet_providers, 0, PayVerifyMerchant.class);
        type(internet, R.id.intServ, "1400000000");
        click(internet, R.id.btnVerify);
        dialogShowing("1400000000 not found");
        PayRemittaActivity remita = open(bills, R.id.rel_utilities, R.id.grid_utility_providers, 2, PayRemittaActivity.class);
        type(remita, R.id.txtServiceId, "310000000000");
        type(remita, R.id.txtConfirmServiceId, "310000000000");
        click(remita, R.id.verify);
        Dialog d = dialogShowing("310000000000 not found");
        assertTrue(textOf(d.getWindow().getDecorView()).contains("Could not verify"));
        PayAirtelPostpaidDealer airtel = open(bills, R.id.rel_utilities, R.id.grid_utility_providers, 0, PayAirtelPostpaidDealer.class);
        type(airtel, R.id.phone_number, "08020000000");
        click(airtel, R.id.btnVerify);
        dialogShowing("not found");
    }

    @Test
    public void searchOpensTheNamedBillerAndMasterPassTileOpensTheScanner() {
        PayBillsActivity bills = bills();
        click(bills, R.id.rel_electricity);
        // Opening another category hides the electricity grid; a search by biller name then leaves
        // one result, whose icon opens the electricity screen with its alias.
        click(bills, R.id.rel_data);
        assertEquals(View.GONE, bills.findViewById(R.id.grid_electricity_providers).getVisibility());
        type(bills, R.id.txtSearch, "ikedc");
        final GridView results = (GridView) bills.findViewById(R.id.gridView1);
        waitFor(() -> results.getAdapter().getCount() == 1);
        // The icon is clicked on a view taken straight from the adapter, so the test does not
        // depend on the grid laying out its children.
        results.getAdapter().getView(0, null, results).findViewById(R.id.billerIcon).performClick();
        Intent next = nextScreen(bills);
        assertEquals(PayElectricity.class.getName(), next.getComponent().getClassName());
        assertEquals("PHCN-IKEDC", next.getStringExtra("BillerAlias"));
        // The camera permission is granted before the scanner tile is tapped.
        shadowOf(bills.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(bills, R.id.masp);
        next = nextScreen(bills);
        assertEquals(MasterPassQRActivity.class.getName(), next.getComponent().getClassName());
        // The scanner intent carries the signed-in account number under "key account num".
        assertEquals("0123456789", next.getStringExtra("key account num"));
    }
}
