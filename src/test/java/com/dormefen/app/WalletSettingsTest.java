/*
 * Drives WalletManagerActivity against the server's Store, whose customer record the tests set up
 * and read back directly. signIn puts a fixed session into DataManager before each test and looks
 * up the customer for it. reset clears the wallet address and PIN hash afterwards, since every
 * test uses the same session. The tests cover a page bridge call opening the screen and an address
 * being registered, a saved address shown locked, and the PIN row choosing the change or register
 * step from customer info reloaded on resume.
 */
package com.dormefen.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dormefen.app.manager.DataManager;
import com.dormefen.app.view.RegisterWalletAddressFragment;
import com.dormefen.app.view.WalletManagerFragment;
import com.dormefen.app.webview.WebViewBridge;
import com.dormefen.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 27: the page's goSetWalletPage opens the wallet settings: PIN entry and the wallet address. */
public class WalletSettingsTest extends AppTestBase {
    /**
     * Every test uses this one session, so they all share the same customer record.
     */
    private static final String SESSION = "wallet-session";
    private static final String ADDRESS = "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed";
    private Store.Customer customer;

    @Before
    public void signIn() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId(SESSION);
        customer = server.store.customerForSession(SESSION);
    }

    @After
    public void reset() {
        customer.walletAddress = "";
        customer.payPasswordHash = null;
    }

    /**
     * The idle runs posted main-thread work, so the fragment transaction is applied before the
     * stack top is checked. The activity is returned for chaining.
     */
    private static WalletManagerActivity addressShown(WalletManagerActivity activity) {
        activity.findViewById(R.id.walletMngAddressLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fmStack.peek() instanceof RegisterWalletAddressFragment);
        return activity;
    }

    @Test
    public void pageOpensWalletSettingsAndAddressRegisters() {
        // CashPurchaseTest.pageCallStarts invokes goSetWalletPage and returns the Intent that was
        // started. Building the screen from it tests exactly what the page sends.
        Intent intent = CashPurchaseTest.pageCallStarts(WebViewBridge::goSetWalletPage);
        WalletManagerActivity activity = addressShown(Robolectric.buildActivity(WalletManagerActivity.class, intent).setup().get());
        // The shared title view shows the address title while the register fragment is on top.
        assertEquals(activity.getString(R.string.wallet_manager_menu_wallet_address),
                ((TextView) activity.findViewById(R.id.addInfoTitleTextview)).getText().toString());

        ((EditText) activity.findViewById(R.id.registerWalletAddrEdittext)).setText(ADDRESS);
        // The stack top turning back into WalletManagerFragment marks the end of the register
        // step, and only then is the server record checked.
        activity.findViewById(R.id.addInfoNext).performClick();
        waitUntil(() -> activity.fmStack.peek() instanceof WalletManagerFragment);
        assertEquals(ADDRESS, customer.walletAddress);
        // Once the register fragment is gone, the title reverts to the wallet manager title.
        assertEquals(activity.getString(R.string.wallet_manager_title),
                ((TextView) activity.findViewById(R.id.addInfoTitleTextview)).getText().toString());
    }

    @Test
    public void registeredAddressShowsLocked() {
        // The address is stored before the screen is built, so the first customer-info load
        // already sees it.
        customer.walletAddress = ADDRESS;
        WalletManagerActivity activity = Robolectric.buildActivity(WalletManagerActivity.class).setup().get();
        EditText field = addressShown(activity).findViewById(R.id.registerWalletAddrEdittext);
        // The field becomes disabled once loaded, with the saved address as its text.
        waitUntil(() -> !field.isEnabled());
        assertEquals(ADDRESS, field.getText().toString());
    }

    @Test
    public void pinEntryRegistersOrChangesAsCustomerInfoOfLastResumeSays() {
        // Any non-null hash counts as an existing PIN here, since only existence is checked.
        customer.payPasswordHash = "set";
        ActivityController<WalletManagerActivity> controller = Robolectric.buildActivity(WalletManagerActivity.class).setup();
        WalletManagerActivity activity = controller.get();
        // Waits for the customer-info reply to report an existing PIN.
        waitUntil(activity::getExistPayPasswordYn);
        activity.findViewById(R.id.walletMngPasswordLayout).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), change.getComponent().getClassName());
        // With a PIN the started screen is at step 0. Without one, the register path below is at
        // step 2.
        assertEquals(0, Robolectric.buildActivity(PasswordActivity.class, change).setup().get().getStep());

        customer.payPasswordHash = null;
        // pause and resume reload customer info, and only that reload can flip the flag to false.
        controller.pause().resume();
        waitUntil(() -> !activity.getExistPayPasswordYn());
        activity.findViewById(R.id.walletMngPasswordLayout).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        // The default of true means a false result proves the extra was really put as false.
        assertFalse(register.getBooleanExtra("EXIST_PAY_PASSWORD_YN", true));
        assertEquals(2, Robolectric.buildActivity(PasswordActivity.class, register).setup().get().getStep());
    }
}
