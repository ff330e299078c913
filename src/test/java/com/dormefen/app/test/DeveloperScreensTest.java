/*
 * Builds the developer test activities with Robolectric. It checks that LoginTestActivity and
 * MainTestActivity stay open when started directly, and that each of the four tabs holds a
 * WebviewFragment for its URL inside its own WebView. It also checks that a recreated
 * MainTestActivity handles a navigation popup and back presses. Finally, tapping the profile title
 * must start LoginTestActivity only when Const.IS_TEST_MODE is on and the customer id is a test
 * id.
 */
package com.dormefen.app.test;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dormefen.app.AddInfo3ProfileActivity;
import com.dormefen.app.AppTestBase;
import com.dormefen.app.Const;
import com.dormefen.app.R;
import com.dormefen.app.manager.DataManager;
import com.dormefen.app.webview.WebviewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: the developer screens start when started directly, each test tab with its page; LoginTestActivity is opened only in test mode. */
public class DeveloperScreensTest extends AppTestBase {

    @Test
    public void developerScreensStartDirectly() {
        Activity login = Robolectric.buildActivity(LoginTestActivity.class).setup().get();
        assertFalse(login.isFinishing());
        MainTestActivity main = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        assertFalse(main.isFinishing());

        // Idling the main looper lets the tab fragments attach before the pager adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] urls = {Const.URL_FEED, Const.URL_RANKING, Const.URL_WALLET, Const.URL_PROFILE};
        for (int i = 0; i < urls.length; i++) {
            // The tab order must match the urls array: feed, ranking, wallet, profile.
            MainSubFragment tab = (MainSubFragment) main.getMainPagerAdapter().getFragment(i);
            WebviewFragment page = (WebviewFragment) tab.getFmStack().peek();
            assertEquals(urls[i], page.getArguments().getString("EXTRA_URL"));
            // The page fragment's WebView must be the very view inflated in that tab's layout, not
            // a shared or detached one.
            assertSame("tab " + i + " holds its own page", page.getWebView(), tab.getView().findViewById(R.id.tabWebview));
        }
    }

    @Test
    public void recreatedTestTabsTakePopupAndBack() {
        ActivityController<MainTestActivity> controller = Robolectric.buildActivity(MainTestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity checks that the tab fragments restored after recreation still
        // take a popup and back presses.
        MainTestActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.showNavigationPopup(Const.URL_RANKING, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press closes the popup, leaving the activity open. The second, with no
        // popup left, finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void titleTapOpensLoginTestOnlyForTestIdsInTestMode() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setSessionId("developer-session");
        AddInfo3ProfileActivity profile = Robolectric.buildActivity(AddInfo3ProfileActivity.class).setup().get();
        TextView customerId = profile.findViewById(R.id.inputProfileCustomerIdTextview);
        // Waits until the profile screen has loaded a server-assigned id starting with "@dm". The
        // id is then overwritten so the tap sees "@testuser1".
        waitUntil(() -> customerId.getText().toString().startsWith("@dm"));
        customerId.setText("@testuser1");
        profile.findViewById(R.id.addInfoTitleTextview).performClick();
        // With test mode off, even a test id starts no activity.
        assertNull(shadowOf(profile).getNextStartedActivity());

        // IS_TEST_MODE is a static flag, so finally turns it off again to keep it from leaking
        // into other tests.
        Const.IS_TEST_MODE = true;
        try {
            profile.findViewById(R.id.addInfoTitleTextview).performClick();
            assertEquals(LoginTestActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
            // Still in test mode, an id that is not a test id starts nothing.
            customerId.setText("@someone");
            profile.findViewById(R.id.addInfoTitleTextview).performClick();
            assertNull(shadowOf(profile).getNextStartedActivity());
        } finally {
            Const.IS_TEST_MODE = false;
        }
    }
}
