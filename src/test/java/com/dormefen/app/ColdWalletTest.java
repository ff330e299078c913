/*
 * Tests the cold wallet screens. Receiving shows the wallet's address as text and as a QR image
 * that decodes back to it, and copies it to the clipboard; sending takes a recipient from a scan
 * result, checks the input and submits a signed raw transaction to the test server's node. The
 * dormefen.coldwallet system property sets the wallet present on the device, and DataManager's
 * stored address starts empty, so tests can see whether bridge calls fill it in. Bridge calls
 * reuse CashPurchaseTest.pageCallStarts, and when no address can be used the bridge opens the
 * wallet app by deep link.
 */
package com.dormefen.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.app.coldwallet.ColdWalletManager;
import com.dormefen.app.coldwallet.ReceiveColdWalletActivity;
import com.dormefen.app.coldwallet.SendColdWalletActivity;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.webview.WebViewBridge;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.bouncycastle.crypto.digests.KeccakDigest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: receive (address, QR, copy) and send (scan, transfer) on the cold wallet; its app by deep link. */
public class ColdWalletTest extends AppTestBase {
    /**
     * Two mixed-case addresses: MINE is the wallet's own and OTHER is the recipient.
     */
    private static final String MINE = "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed";
    private static final String OTHER = "0xfB6916095ca1df60bB79Ce92cE3Ea74c37c5d359";
    /**
     * The link the bridge starts when the wallet app itself must be opened.
     */
    private static final String DEEP_LINK = "coldwallet://launch?action=main";

    @Before
    public void walletOnDevice() {
        // The property makes MINE the wallet found on the device; tests that clear it run with no
        // wallet.
        System.setProperty("dormefen.coldwallet", MINE);
        // Starting with an empty stored address makes the first receive call go through the wallet
        // app.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress("");
    }

    @After
    public void reset() {
        System.clearProperty("dormefen.coldwallet");
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress("");
    }

    /**
     * Reads the content text of the latest dialog, so it needs a dialog with that view to have
     * been shown.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialogContentTextview)).getText().toString();
    }

    /**
     * Fills in recipient and amount, taps send and drains the main looper, then returns the
     * activity for chaining.
     */
    private static SendColdWalletActivity send(SendColdWalletActivity activity, String to, String value) {
        ((EditText) activity.findViewById(R.id.sendColdWalletToAddressEdittext)).setText(to);
        ((EditText) activity.findViewById(R.id.sendColdWalletValueEdittext)).setText(value);
        activity.findViewById(R.id.sendColdWalletTransactionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void receiveShowsStoredAddressAsQrAndCopiesIt() throws Exception {
        // With no stored address, the first call starts the deep link and also stores the wallet's
        // address in DataManager.
        Intent deepLink = CashPurchaseTest.pageCallStarts(WebViewBridge::goReceiveColdWallet);
        assertEquals(DEEP_LINK, deepLink.getDataString());
        assertEquals(MINE, DataManager.getInstance(RuntimeEnvironment.getApplication()).getEthAddress());

        // The address is now stored, so the second call starts ReceiveColdWalletActivity instead.
        Intent intent = CashPurchaseTest.pageCallStarts(WebViewBridge::goReceiveColdWallet);
        Activity activity = Robolectric.buildActivity(ReceiveColdWalletActivity.class, intent).setup().get();
        assertEquals(MINE, ((TextView) activity.findViewById(R.id.receiveMyAddressTextview)).getText().toString());
        // Reads the QR bitmap's pixels and decodes them with ZXing to check that the image encodes
        // exactly MINE.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.receiveQrImageview)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(MINE, read);

        // The copy button puts the address in the first item of the primary clip.
        activity.findViewById(R.id.receiveCopyAddressButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MINE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sendTakesScannedRecipientAndTransfersThroughTheNode() {
        // With an address already stored, goSendColdWallet starts the send screen for a result
        // rather than the deep link.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress(MINE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = main.findViewById(R.id.tabWebview);
        ((WebViewBridge) webViewOf(page).getJavascriptInterface(Const.WEBVIEW_BRIDGE)).goSendColdWallet();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SendColdWalletActivity activity = Robolectric.buildActivity(SendColdWalletActivity.class, started.intent).setup().get();

        // checkActivities(true) makes Robolectric reject started intents that no activity
        // resolves, so the scan intent must have a handler.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.sendColdWalletFromQrScanButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan result is "ethereum:" followed by OTHER; the next assert shows the screen keeps
        // only the address.
        Intent result = new Intent().putExtra("SCAN_RESULT", "ethereum:" + OTHER).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        EditText to = activity.findViewById(R.id.sendColdWalletToAddressEdittext);
        assertEquals(OTHER, to.getText().toString());

        // Cleared so that index 0 is the transfer sent here and index 1 the one the manager sends
        // below.
        server.store.rawTransactions.clear();
        send(activity, OTHER, "1.5");
        // The node call finishes off the main thread, so each poll drains the looper until the
        // result dialog exists.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview) != null;
        });
        assertEquals(activity.getString(R.string.dialog_coldwallet_success_msg), dialogText());
        // Exactly one raw transaction reached the node; its decoded bytes, read as ISO-8859-1
        // text, start with the lowercase sender, a fixed hex string, then the recipient without
        // 0x, lowercased and zero-padded on the left to 64 characters (40 characters plus 24
        // zeros).
        assertEquals(1, server.store.rawTransactions.size());
        assertTrue(new String(signed(0), StandardCharsets.ISO_8859_1).startsWith(MINE.toLowerCase() + "a9059cbb"
                + String.format("%64s", OTHER.substring(2).toLowerCase()).replace(' ', '0')));
        // Confirming the success dialog finishes the screen, and passing its result code back to
        // the main screen makes the page reload once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), null);
        assertEquals(1, webViewOf(page).getReloadInvocations());

        // the callback gets the hash the node answers for what it received
        String[] answered = new String[1];
        // A manager built on the same activity tests the callback path without going through the
        // screen.
        ColdWalletManager manager = new ColdWalletManager(activity);
        manager.setEthTransactionCallback(new ColdWalletManager.EthTransactionCallback() {
            public void onSuccess(String hash) { answered[0] = hash; }
            public void onFailure(String error) { answered[0] = error; }
        });
        manager.ethPtonTransaction(MINE, OTHER, "2");
        waitUntil(() -> answered[0] != null);
        // The expected value is the Keccak-256 hash of the second raw transaction's bytes,
        // hex-encoded with 0x; an onFailure message stored instead would fail the comparison.
        byte[] hash = new byte[32];
        KeccakDigest keccak = new KeccakDigest(256);
        keccak.update(signed(1), 0, signed(1).length);
        keccak.doFinal(hash, 0);
        assertEquals("0x" + Hex.toHexString(hash), answered[0]);
    }

    /**
     * Hex-decodes a raw transaction the node received, after dropping its 0x prefix.
     */
    private static byte[] signed(int index) {
        return Hex.decode(server.store.rawTransactions.get(index).substring(2));
    }

    @Test
    public void transferChecksAddressValueAndWallet() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress(MINE);
        SendColdWalletActivity activity = Robolectric.buildActivity(SendColdWalletActivity.class).setup().get();

        // An invalid input shows a failure dialog with its reason: first an address that is too
        // short, then a zero value; an empty recipient shows a hint toast instead.
        send(activity, "0x1234", "1");
        assertEquals(activity.getString(R.string.dialog_coldwallet_failed_msg, "invalid address"), dialogText());
        send(activity, OTHER, "0");
        assertEquals(activity.getString(R.string.dialog_coldwallet_failed_msg, "invalid value"), dialogText());
        send(activity, "", "1");
        assertEquals(activity.getString(R.string.coldwallet_hint_transfer_to_address), ShadowToast.getTextOfLatestToast());
        // With the property cleared there is no device wallet, so even valid input fails; the
        // screen stays open after every failure.
        System.clearProperty("dormefen.coldwallet");
        send(activity, OTHER, "1");
        assertEquals(activity.getString(R.string.dialog_coldwallet_failed_msg, "no cold wallet"), dialogText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerAndSendWithoutWalletOpenTheWalletApp() {
        // Registering opens the wallet app by deep link; sending with no stored address and no
        // wallet does the same and leaves the stored address empty.
        assertEquals(DEEP_LINK, CashPurchaseTest.pageCallStarts(WebViewBridge::goRegistColdWallet).getDataString());
        System.clearProperty("dormefen.coldwallet");
        assertEquals(DEEP_LINK, CashPurchaseTest.pageCallStarts(WebViewBridge::goSendColdWallet).getDataString());
        assertEquals("", DataManager.getInstance(RuntimeEnvironment.getApplication()).getEthAddress());
    }
}
