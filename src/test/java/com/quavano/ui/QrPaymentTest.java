/*
 * Robolectric tests for paying a merchant by scanning a QR code. code builds the payload with a
 * trailing checksum, and openScanner reaches the scanner screen from Login. scan draws the payload
 * as a QR image into a synthetic camera frame and hands it to the scanner view, and pay fills the
 * amount and PIN dialog that follows. One test checks the exact debit in gateway.bank. The other
 * checks that an altered code and a wrong PIN add no payment, and that a scanner started with an
 * empty intent closes at once.
 */
package com.quavano.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velsalin.masterpass.qreader.security.CRC;
import com.velsalin.masterpass.qreader.ui.MasterPassQRActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.concurrent.Callable;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrPaymentTest extends GatewayTestBase {

    /** A MasterPass code for the payee: tags 00, 0A..0E and A9 with their lengths, then the CRC-CCITT. */
    private static String code(String payee) {
        // Each field is a two-character tag, a two-digit length and the value. A 14-character
        // payee gets "14" from %02d, and a name over 99 characters would not fit in two digits.
        String data = "1" + "00" + "15" + "MER123456789123" + "0A" + String.format("%02d", payee.length()) + payee
                + "0B05LAGOS" + "0C03566" + "0D02NG" + "0E041234" + "A904";
        // The checksum covers everything before it, including the final tag and length, and is
        // appended as four zero-padded lowercase hex digits.
        return data + String.format("%04x", CRC.ccitt(data.getBytes()));
    }

    /** Opens the scanner the way Login's MasterPass icon does, for ADA signed in earlier. */
    private static MasterPassQRActivity openScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Login login = start(Login.class, null);
        click(login, R.id.txtMasterPass);
        return start(MasterPassQRActivity.class, nextScreen(login));
    }

    /** Shows the scanner a camera preview frame (NV21 luminance) holding the text as a QR code. */
    private static void scan(MasterPassQRActivity a, String text) throws Exception {
        // The 200x200 code is centred in a 640x480 frame, which leaves (640-200)/2 = 220 columns
        // and (480-200)/2 = 140 rows of margin.
        int w = 640, h = 480, side = 200;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane,
        // hence w*h*3/2 bytes. Only the luminance plane is drawn into.
        byte[] frame = new byte[w * h * 3 / 2];
        // A fill of 255 makes the background white, and dark modules are written as 0, so the
        // decoder sees black on white.
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (qr.get(x, y)) frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = 0;
        // The preview size on the camera parameters is set to the frame's 640x480, because the
        // scanner reads the size from the camera it is handed.
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        // The scanner view is taken as the first child of the screen's content root.
        final ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(new Callable<Boolean>() { // the camera opens on a worker thread, then the view finder is laid out
            public Boolean call() {
                return scanner.getChildCount() > 0 && scanner.getChildAt(scanner.getChildCount() - 1).getWidth() > 0;
            }
        });
        // Calling onPreviewFrame directly decodes this frame as if the camera had delivered it.
        scanner.onPreviewFrame(frame, camera);
    }

    /** Answers the amount and PIN dialog that a valid code for the payee opens, and taps Ok. */
    private static void pay(String payee, String amount, String pin) {
        AlertDialog ask = (AlertDialog) dialogShowing("Pay to " + payee);
        ((EditText) ask.findViewById(R.id.amount)).setText(amount);
        ((EditText) ask.findViewById(R.id.pin)).setText(pin);
        // performClick returns true only when a click listener ran, so this also checks that the
        // Ok button is wired.
        assertTrue(ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void scannedCodePaysTheMerchantFromTheFirstAccount() throws Exception {
        signIn("08031234567", "Pass@123");
        BigDecimal before = gateway.bank.balance("UNITY-0123456789");
        scan(openScanner(), code("SHOPRITE LEKKI"));
        // The amount is typed with a thousands separator, and "1,500" must debit exactly 1500.00.
        pay("SHOPRITE LEKKI", "1,500", "1234");
        dialogShowing("Payment of NGN1,500.00 to SHOPRITE LEKKI was successful");
        assertEquals(new BigDecimal("1500.00"), before.subtract(gateway.bank.balance("UNITY-0123456789")));
    }

    @Test
    public void aTamperedCodeAWrongPinAndAMissingAccountAreRefused() throws Exception {
        signIn("08031234567", "Pass@123");
        int payments = gateway.bank.payments.size();
        MasterPassQRActivity scanner = openScanner();
        // Both words have five letters, so the length field still matches and only the checksum,
        // computed before the change, can expose the edit.
        scan(scanner, code("SHOPRITE LEKKI").replace("LEKKI", "IKEJA"));
        AlertDialog refused = (AlertDialog) dialogShowing("Please scan a valid QR Code.");
        assertTrue(refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick()); // Re-scan
        // Idling runs the work posted by the re-scan click before the next frame is shown.
        shadowOf(Looper.getMainLooper()).idle();
        scan(scanner, code("SHOPRITE LEKKI"));
        pay("SHOPRITE LEKKI", "1,500", "9999");
        dialogShowing("Incorrect PIN");
        // Neither the refused code nor the wrong PIN added a payment.
        assertEquals(payments, gateway.bank.payments.size());

        // An empty intent carries no phone or account, so the screen shows a toast and finishes at
        // once.
        MasterPassQRActivity noAccount = start(MasterPassQRActivity.class, new Intent());
        assertEquals("Cannot load. No phone or account number.", ShadowToast.getTextOfLatestToast());
        assertTrue(noAccount.isFinishing());
    }
}
