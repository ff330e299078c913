/*
 * Tests PasswordActivity for the payment PIN: confirm, register, change, the error messages and
 * the lost-PIN path. The server stores a PIN as its uppercase hex SHA-256, so tests set
 * customer.payPasswordHash through sha256 and compare it the same way afterwards. press taps
 * keypad cells and advances the main looper 500 ms, and shows compares a TextView with a string
 * resource. The screen is started from wallet settings, from bridge calls on MainWalletActivity's
 * page, or directly with EXIST_PAY_PASSWORD_YN set. A bridge call's result, once delivered by
 * hand, loads a javascript: callback.
 */
package com.dormefen.app.account;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dormefen.app.Const;
import com.dormefen.app.MainWalletActivity;
import com.dormefen.app.PasswordActivity;
import com.dormefen.app.R;
import com.dormefen.app.WalletManagerActivity;
import com.dormefen.app.webview.SubWebViewActivity;
import com.dormefen.app.webview.WebViewBridge;
import com.dormefen.app.webview.WebviewFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: payment PIN confirm, register and change, its error messages and the lost-PIN page. */
public class PaymentPinTest extends AccountTestBase {

    /**
     * Each of the 32 digest bytes becomes two uppercase hex digits, giving 64 characters. "%02X"
     * keeps leading zeros, so byte 0x0A becomes "0A", not "A".
     */
    static String sha256(String pin) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * Goes through ShellTestBase.open, so the screen is still destroyed after the test.
     */
    private PasswordActivity open(Intent intent) {
        return open(PasswordActivity.class, intent);
    }

    private PasswordActivity openWithPin() {
        // The extra says a PIN already exists, so the screen starts by asking for the current one.
        return open(new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("EXIST_PAY_PASSWORD_YN", true));
    }

    /** Taps the digits on the keypad and lets the 500 ms before the next step pass. */
    private static void press(PasswordActivity activity, String digits) {
        RecyclerView pad = activity.findViewById(R.id.passwordNumberRecyclerView);
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 sit at adapter positions 0 to 8 and 0 sits at 10, so '5' taps position
            // 4. Position 9 is never tapped.
            pad.findViewHolderForAdapterPosition(c == '0' ? 10 : c - '1').itemView.performClick();
        }
        // Advancing the looper clock 500 ms runs the delayed step change that follows a complete
        // entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean shows(PasswordActivity activity, int id, int resId) {
        return ((TextView) activity.findViewById(id)).getText().toString().equals(activity.getString(resId));
    }

    @Test
    public void walletSettingsChangeThePin() throws Exception {
        customer.payPasswordHash = sha256("1111");
        WalletManagerActivity wallet = open(WalletManagerActivity.class);
        waitUntil(wallet::getExistPayPasswordYn);
        wallet.findViewById(R.id.walletMngPasswordLayout).performClick();
        PasswordActivity pin = open(shadowOf(wallet).getNextStartedActivity());
        // The titles go password_msg1, then change_msg1 once the current PIN is accepted, then
        // change_msg2 after the first entry of the new PIN.
        assertTrue(shows(pin, R.id.passwordTitleTextview, R.string.password_msg1));

        press(pin, "1111");
        // The first title change is waited for. The second is asserted right after press, within
        // its 500 ms.
        waitUntil(() -> shows(pin, R.id.passwordTitleTextview, R.string.password_change_msg1));
        press(pin, "2580");
        assertTrue(shows(pin, R.id.passwordTitleTextview, R.string.password_change_msg2));
        press(pin, "2580");
        waitUntil(pin::isFinishing);
        assertEquals(RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals(sha256("2580"), customer.payPasswordHash);
    }

    @Test
    public void pageRegistersPinThenConfirmsIt() throws Exception {
        MainWalletActivity main = open(MainWalletActivity.class);
        WebviewFragment page = (WebviewFragment) main.getFmStack().peek();
        // The callback name passed here is what the page gets back: after an OK result, the page
        // loads "javascript:cbReg()".
        page.getWebViewBridge().goPayPassRegPage("cbReg");
        ShadowActivity.IntentForResult register = shadowOf(main).getNextStartedActivityForResult();
        PasswordActivity pin = open(register.intent);
        assertTrue(shows(pin, R.id.passwordTitleTextview, R.string.password_change_msg1));
        press(pin, "4321");
        press(pin, "4321");
        waitUntil(pin::isFinishing);
        assertEquals(sha256("4321"), customer.payPasswordHash);
        // Robolectric does not deliver results between screens, so the PIN screen's result code is
        // handed to the caller by hand.
        shadowOf(main).receiveResult(register.intent, shadowOf(pin).getResultCode(), null);
        assertEquals("javascript:cbReg()", webViewOf(page.getWebView()).getLastLoadedUrl());

        page.getWebViewBridge().goPayPassConfirmPage("cbPay");
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        PasswordActivity check = open(confirm.intent);
        press(check, "4321");
        waitUntil(check::isFinishing);
        shadowOf(main).receiveResult(confirm.intent, shadowOf(check).getResultCode(), null);
        assertEquals("javascript:cbPay()", webViewOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void wrongPinAndMismatchAreToldAndLetTheUserRetry() throws Exception {
        customer.payPasswordHash = sha256("1111");
        PasswordActivity pin = openWithPin();
        press(pin, "9999");
        // A wrong current PIN shows error message 2, and the title stays on password_msg1 so the
        // user can retry.
        waitUntil(() -> shows(pin, R.id.passwordErrorTextview, R.string.password_error_msg2));
        assertTrue(shows(pin, R.id.passwordTitleTextview, R.string.password_msg1));

        press(pin, "1111");
        waitUntil(() -> shows(pin, R.id.passwordTitleTextview, R.string.password_change_msg1));
        press(pin, "2222");
        press(pin, "3333");
        // A mismatched repeat only toasts error message 1 and stays on the repeat step. Entering
        // 2222 again then matches the first entry.
        assertEquals(pin.getString(R.string.password_error_msg1), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(pin, R.id.passwordTitleTextview, R.string.password_change_msg2));
        assertFalse(pin.isFinishing());
        press(pin, "2222");
        waitUntil(pin::isFinishing);
        assertEquals(sha256("2222"), customer.payPasswordHash);

        // Setting the failures one below the server's limit means a single wrong entry reaches it.
        customer.payPasswordFails = server.payPasswordFailLimit - 1;
        PasswordActivity locked = openWithPin();
        press(locked, "9999");
        // The wait also requires the content text view, so the dialog's message can be read.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview) != null);
        assertEquals(locked.getString(R.string.dialog_error_fail_count_over),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContentTextview)).getText().toString());
    }

    @Test
    public void lostPinFromThePageConfirmRegistersTheNewPin() throws Exception {
        customer.payPasswordHash = sha256("1111");
        MainWalletActivity main = open(MainWalletActivity.class);
        WebviewFragment page = (WebviewFragment) main.getFmStack().peek();
        page.getWebViewBridge().goPayPassConfirmPage("cbPay");
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        PasswordActivity pin = open(confirm.intent);
        // The lost-PIN link starts a SubWebViewActivity for a result.
        pin.findViewById(R.id.passwordLostPwTextvew).performClick();
        ShadowActivity.IntentForResult lost = shadowOf(pin).getNextStartedActivityForResult();
        SubWebViewActivity web = open(SubWebViewActivity.class, lost.intent);
        // The web screen posts to the lost-PIN auth URL with LOST_PW_TYPE=02 in its body.
        assertEquals(Const.URL_LOST_PW_AUTH_MDN, webViewOf(web.findViewById(R.id.subWebview)).postedUrl);
        assertTrue(new String(webViewOf(web.findViewById(R.id.subWebview)).postedData).contains("&LOST_PW_TYPE=02"));
        ((WebViewBridge) webViewOf(web.findViewById(R.id.subWebview)).getJavascriptInterface("DormefenBridge"))
                .completeAuthLostPw("02", "LOST_PW_TYPE_PAYMENT_RESULT");
        // completeAuthLostPw with type "02" finishes the web screen, and its result is passed back
        // to the PIN screen.
        assertTrue(web.isFinishing());
        shadowOf(pin).receiveResult(lost.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        // After the lost-PIN result, the screen skips confirming and asks for a new PIN.
        assertTrue(shows(pin, R.id.passwordTitleTextview, R.string.password_change_msg1));
        press(pin, "5555");
        press(pin, "5555");
        waitUntil(pin::isFinishing);
        assertEquals(sha256("5555"), customer.payPasswordHash);
        // Registering the new PIN also resets the failure count to 0.
        assertEquals(0, customer.payPasswordFails);
        // Delivering the final result to MainWalletActivity makes the page run cbPay, as a normal
        // confirm does.
        shadowOf(main).receiveResult(confirm.intent, shadowOf(pin).getResultCode(), null);
        assertEquals("javascript:cbPay()", webViewOf(page.getWebView()).getLastLoadedUrl());
    }
}
