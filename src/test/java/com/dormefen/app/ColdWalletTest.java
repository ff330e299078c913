package com.dormefen.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.app.coldwallet.ReceiveColdWalletActivity;
import com.dormefen.app.coldwallet.SendColdWalletActivity;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.webview.WebViewBridge;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: receive (address, QR, copy) and send (scan, transfer) on the cold wallet; its app by deep link. */
public class ColdWalletTest extends AppTestBase {
    private static final String MINE = "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed";
    private static final String OTHER = "0xfB6916095ca1df60bB79Ce92cE3Ea74c37c5d359";
    private static final String DEEP_LINK = "coldwallet://launch?action=main";

    @Before
    public void walletOnDevice() {
        System.setProperty("dormefen.coldwallet", MINE);
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress("");
    }

    @After
    public void reset() {
        System.clearProperty("dormefen.coldwallet");
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress("");
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialogContentTextview)).getText().toString();
    }

    private static SendColdWalletActivity send(SendColdWalletActivity activity, String to, String value) {
        ((EditText) activity.findViewById(R.id.sendColdWalletToAddressEdittext)).setText(to);
        ((EditText) activity.findViewById(R.id.sendColdWalletValueEdittext)).setText(value);
        activity.findViewById(R.id.sendColdWalletTransactionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void receiveShowsStoredAddressAsQrAndCopiesIt() throws Exception {
        Intent deepLink = CashPurchaseTest.pageCallStarts(WebViewBridge::goReceiveColdWallet);
        assertEquals(DEEP_LINK, deepLink.getDataString());
        assertEquals(MINE, DataManager.getInstance(RuntimeEnvironment.getApplication()).getEthAddress());

        Intent intent = CashPurchaseTest.pageCallStarts(WebViewBridge::goReceiveColdWallet);
        Activity activity = Robolectric.buildActivity(ReceiveColdWalletActivity.class, intent).setup().get();
        assertEquals(MINE, ((TextView) activity.findViewById(R.id.receiveMyAddressTextview)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.receiveQrImageview)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(MINE, read);

        activity.findViewById(R.id.receiveCopyAddressButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MINE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sendTakesScannedRecipientAndTransfers() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress(MINE);
        Intent intent = CashPurchaseTest.pageCallStarts(WebViewBridge::goSendColdWallet);
        SendColdWalletActivity activity = Robolectric.buildActivity(SendColdWalletActivity.class, intent).setup().get();

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.sendColdWalletFromQrScanButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("SCAN_RESULT", "ethereum:" + OTHER).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
        EditText to = activity.findViewById(R.id.sendColdWalletToAddressEdittext);
        assertEquals(OTHER, to.getText().toString());

        send(activity, OTHER, "1.5");
        assertEquals(activity.getString(R.string.dialog_coldwallet_success_msg), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transferChecksAddressValueAndWallet() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setEthAddress(MINE);
        SendColdWalletActivity activity = Robolectric.buildActivity(SendColdWalletActivity.class).setup().get();

        send(activity, "0x1234", "1");
        assertEquals(activity.getString(R.string.dialog_coldwallet_failed_msg, "invalid address"), dialogText());
        send(activity, OTHER, "0");
        assertEquals(activity.getString(R.string.dialog_coldwallet_failed_msg, "invalid value"), dialogText());
        send(activity, "", "1");
        assertEquals(activity.getString(R.string.coldwallet_hint_transfer_to_address), ShadowToast.getTextOfLatestToast());
        System.clearProperty("dormefen.coldwallet");
        send(activity, OTHER, "1");
        assertEquals(activity.getString(R.string.dialog_coldwallet_failed_msg, "no cold wallet"), dialogText());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerAndSendWithoutWalletOpenTheWalletApp() {
        assertEquals(DEEP_LINK, CashPurchaseTest.pageCallStarts(WebViewBridge::goRegistColdWallet).getDataString());
        System.clearProperty("dormefen.coldwallet");
        assertEquals(DEEP_LINK, CashPurchaseTest.pageCallStarts(WebViewBridge::goSendColdWallet).getDataString());
        assertEquals("", DataManager.getInstance(RuntimeEnvironment.getApplication()).getEthAddress());
    }
}
