/*
 * Walks the onboarding chain AddInfo1Contacts, AddInfo2Follow and AddInfo3Profile, each opened
 * from the intent the previous one started for a result. Contacts is registered as the contacts
 * provider. A nickname saved on the profile screen is checked on the server's customer record.
 * Each result code is then delivered back by hand, so every earlier screen finishes in turn. A
 * second test fills the follow list with a hundred users and checks that the last row keeps its
 * own id once delayed work has run.
 */
package com.dormefen.app.account;

import android.Manifest;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dormefen.app.AddInfo1ContactsActivity;
import com.dormefen.app.AddInfo2FollowActivity;
import com.dormefen.app.AddInfo3ProfileActivity;
import com.dormefen.app.NewPostTest;
import com.dormefen.app.R;
import com.dormefen.app.VO.CUserData;
import com.dormefen.app.view.FollowFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: contacts, follow tabs and profile steps, as the screens start one another, unwind once the profile is saved. */
public class OnboardingTest extends AccountTestBase {

    /** The phone's contacts: one person with one number. */
    public static class Contacts extends QueryProvider {
        /**
         * Two kinds of query are answered. Paths starting with /data/phones get a one-column
         * cursor. Any other query gets one contact row in the caller's own projection.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{"data1"});
                // Only the selection contact_id=1 gets a number; any other selection gets an empty
                // cursor.
                if ("contact_id=1".equals(selection)) phones.addRow(new Object[]{"010-1234-5678"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(projection);
            // MatrixCursor.addRow throws unless the value count matches the columns, so the
            // caller's projection must have exactly three columns.
            contacts.addRow(new Object[]{"1", "Kim", null});
            return contacts;
        }
    }

    @Test
    public void rowsFlungAwayBeforeTheirPhotosLoadLeaveTheFollowListWorking() throws Exception {
        ArrayList<CUserData> users = new ArrayList<>();
        // Ids run from "0" to "99" and user names from "user0" to "user99", so row 99 must read
        // "user99".
        for (int i = 0; i < 100; i++) users.add(new CUserData("" + i, "user" + i, "User " + i, ""));
        AddInfo2FollowActivity follow = open(AddInfo2FollowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AddInfo2FollowActivity.class).putParcelableArrayListExtra("EXTRA_RECOMMEND_LIST", users));
        waitUntil(() -> !follow.getSupportFragmentManager().getFragments().isEmpty()
                && follow.getSupportFragmentManager().getFragments().get(0).getView() != null);
        RecyclerView list = follow.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.followRecyclerview);
        // Row 0 is bound first, so its work starts before the list scrolls away and its holder can
        // be reused.
        NewPostTest.row(list, 0);
        list.scrollToPosition(99);
        TextView last = NewPostTest.row(list, 99).itemView.findViewById(R.id.followIdTextview);
        // Twenty idle passes 25 ms apart give about half a second of real time for late results to
        // reach the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The last row must still show its own id and not text left by a row bound earlier.
        assertEquals("user99", last.getText().toString());
    }

    @Test
    public void contactsFollowAndProfileStepsUnwindWhenProfileIsSaved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY routes the activity's contact queries to
        // Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

        AddInfo1ContactsActivity contacts = open(AddInfo1ContactsActivity.class);
        contacts.findViewById(R.id.contractsInterlinkButton).performClick();
        waitUntil(() -> contacts.findViewById(R.id.contractsFollowButton).isEnabled());
        // Contacts supplies one person, so the list holds one entry.
        assertEquals(1, contacts.getContactsLists().size());
        contacts.findViewById(R.id.contractsFollowButton).performClick();
        ShadowActivity.IntentForResult toFollow = shadowOf(contacts).getNextStartedActivityForResult();

        AddInfo2FollowActivity follow = open(AddInfo2FollowActivity.class, toFollow.intent);
        TabLayout tabs = follow.findViewById(R.id.userRecommendTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(follow.getString(R.string.user_recommend_tab_2), tabs.getTabAt(1).getText().toString());
        // The recommended tab's fragment is added after setup, so the test waits for it.
        waitUntil(() -> !follow.getSupportFragmentManager().getFragments().isEmpty());
        Fragment recommended = follow.getSupportFragmentManager().getFragments().get(0);
        assertTrue(recommended instanceof FollowFragment);
        RecyclerView list = recommended.getView().findViewById(R.id.followRecyclerview);
        assertEquals(2, list.getAdapter().getItemCount());

        follow.findViewById(R.id.userRecommendProfileButton).performClick();
        ShadowActivity.IntentForResult toProfile = shadowOf(follow).getNextStartedActivityForResult();
        AddInfo3ProfileActivity profile = open(AddInfo3ProfileActivity.class, toProfile.intent);
        // The profile screen loads the customer's id from the server and shows it with a leading
        // "@".
        waitUntil(() -> ((TextView) profile.findViewById(R.id.inputProfileCustomerIdTextview)).getText().toString().equals("@" + customer.customerId));
        ((EditText) profile.findViewById(R.id.inputProfileNicknameEdittext)).setText("Joiner");
        profile.findViewById(R.id.addInfoNext).performClick();
        waitUntil(profile::isFinishing);
        assertEquals("Joiner", customer.profileName);

        // Results are delivered innermost first: the profile's result finishes the follow screen,
        // and then the follow screen's result finishes the contacts screen.
        shadowOf(follow).receiveResult(toProfile.intent, shadowOf(profile).getResultCode(), null);
        assertTrue(follow.isFinishing());
        shadowOf(contacts).receiveResult(toFollow.intent, shadowOf(follow).getResultCode(), null);
        assertTrue(contacts.isFinishing());
    }
}
