package com.dormefen.app.account;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.dormefen.app.MainProfileActivity;
import com.dormefen.app.R;
import com.dormefen.app.SnsAccountLinkActivity;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.network.CNetConst;
import com.dormefen.app.security.SeedCbcCipher;
import com.dormefen.app.view.SnsLinkDetailFragment;
import com.dormefen.app.view.SnsLinkListFragment;
import com.dormefen.app.webview.WebviewFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.twitter.sdk.android.core.TwitterCore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the page opens the account links; a provider's login switch links it on the server, off unlinks it. */
public class SnsLinkTest extends AccountTestBase {

    @After
    public void signOut() {
        System.clearProperty("dormefen.account.TW");
        System.clearProperty("dormefen.account.GO");
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setTwitterPostYn(false);
    }

    /** The page's goSetSocialLinkPage. */
    private SnsAccountLinkActivity openList() {
        // goSetSocialLinkPage must start the link screen with a plain startActivity, so its intent
        // is taken from the next started activity.
        MainProfileActivity main = open(MainProfileActivity.class);
        ((WebviewFragment) main.getFmStack().peek()).getWebViewBridge().goSetSocialLinkPage();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SnsAccountLinkActivity links = open(SnsAccountLinkActivity.class, intent);
        // Idling lets the list fragment attach before rows are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return links;
    }

    /** The list, then the provider's row in it. */
    private SnsAccountLinkActivity openDetail(int row) {
        SnsAccountLinkActivity links = openList();
        links.findViewById(row).performClick();
        // Waits for both the detail fragment and its view, since the switches are found through
        // the view.
        waitUntil(() -> links.getFmStack().peek() instanceof SnsLinkDetailFragment && links.getFmStack().peek().getView() != null);
        return links;
    }

    private static Switch loginSwitch(SnsAccountLinkActivity links) {
        // Looks up the switch on every call, so it always belongs to whichever detail fragment is
        // currently on top.
        return links.getFmStack().peek().getView().findViewById(R.id.snsLinkDetailLoginSwitch);
    }

    @Test
    public void twitterLoginSwitchLinksPostSwitchPostsAndOffUnlinks() {
        System.setProperty("dormefen.account.TW", "2001,tw@example.com,Tw User");
        // a transaction id issued over 30 minutes ago, which the next CNetManager renews
        SeedCbcCipher.setInitValue(CNetConst.TRANSACTION_ID_FORMAT.format(new Date(System.currentTimeMillis() - 31 * 60 * 1000)));
        SnsAccountLinkActivity links = openDetail(R.id.snsLinkTwitterLayout);
        View detail = links.getFmStack().peek().getView();
        Switch post = detail.findViewById(R.id.snsLinkDetailPosterSwitch);
        // The post row becomes visible only once the link state has loaded, so the switches are
        // read only after that.
        waitUntil(() -> detail.findViewById(R.id.snsLinkDetailPostLayout).getVisibility() == View.VISIBLE);
        assertFalse(loginSwitch(links).isChecked());
        // Posting stays disabled until the account is linked.
        assertFalse(post.isEnabled());

        loginSwitch(links).performClick();
        waitUntil(() -> customer.socialLinks.containsKey("TW") && "Y".equals(customer.socialLinks.get("TW").accountLinkYn));
        // The social id comes from the first field of the property value.
        assertEquals("2001", customer.socialLinks.get("TW").socialId);
        assertTrue(post.isEnabled());

        post.performClick();
        waitUntil(() -> "Y".equals(customer.socialLinks.get("TW").postYn));
        // Turning posting on also sets the local post flag in DataManager.
        assertTrue(DataManager.getInstance(links).getTwitterPostYn());

        loginSwitch(links).performClick();
        waitUntil(() -> "N".equals(customer.socialLinks.get("TW").accountLinkYn));
        // Unlinking also turns posting off on the server and clears the Twitter session.
        assertEquals("N", customer.socialLinks.get("TW").postYn);
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        assertFalse(post.isChecked());

        SnsAccountLinkActivity again = openDetail(R.id.snsLinkTwitterLayout);
        shadowOf(Looper.getMainLooper()).idle();
        // A freshly opened detail reads the unlinked state back from the server.
        assertFalse(loginSwitch(again).isChecked());
    }

    @Test
    public void backBeforeTheLinkStateArrivesLeavesTheList() throws Exception {
        SnsAccountLinkActivity links = openList();
        links.findViewById(R.id.snsLinkTwitterLayout).performClick();
        // Back is pressed before the detail's link state can arrive.
        links.onBackPressed();
        // Twenty rounds of idling plus 25 ms sleeps, about 500 ms, give any reply from a
        // background thread time to reach the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A late reply must not replace the list with the detail; the list stays on top and
        // attached.
        assertTrue(links.getFmStack().peek() instanceof SnsLinkListFragment && links.getFmStack().peek().isAdded());
    }

    @Test
    public void googleLinkComesBackThroughTheScreensResultAndFailureLeavesItOff() throws Exception {
        SnsAccountLinkActivity links = openDetail(R.id.snsLinkGoogleLayout);
        // With no GO property set, the sign-in screen that the switch starts fails, so no link is
        // made.
        loginSwitch(links).performClick();
        runStartedScreen(links);
        assertFalse(loginSwitch(links).isChecked());
        assertFalse(customer.socialLinks.containsKey("GO"));

        // Same id,email,name format; a second attempt now signs in.
        System.setProperty("dormefen.account.GO", "3001,go@example.com,Go User");
        loginSwitch(links).performClick();
        runStartedScreen(links);
        waitUntil(() -> customer.socialLinks.containsKey("GO"));
        assertEquals("Y", customer.socialLinks.get("GO").accountLinkYn);
        assertEquals("3001", customer.socialLinks.get("GO").socialId);
        assertTrue(loginSwitch(links).isChecked());

        loginSwitch(links).performClick();
        waitUntil(() -> "N".equals(customer.socialLinks.get("GO").accountLinkYn));
        // Unlinking also signs the Google account out.
        assertNull(GoogleSignIn.getLastSignedInAccount(links));
    }
}
