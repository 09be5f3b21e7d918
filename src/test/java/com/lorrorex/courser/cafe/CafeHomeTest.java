package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.user.RegisterAndLoginActivity;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cafe's post list, its filters, an empty result and a stale session (the new-message dot: MyCafeTest). */
@RunWith(RobolectricTestRunner.class)
public class CafeHomeTest {

    /** Opens the filter panel, picks the choice and confirms. */
    private static void filterBy(View cafe, String choice) {
        // The filter panel is a popup window, reached through the application shadow's latest
        // popup rather than the activity's own views.
        cafe.findViewById(R.id.coffeehouse_home_headbar_filter_container).performClick();
        View filter = shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
        ListView choices = (ListView) filter.findViewById(R.id.filterview_filter_listview);
        for (int i = 0; i < choices.getCount(); i++) {
            Object item = choices.getItemAtPosition(i);
            // Only FilterElement items are matched by name, so other items in the list are passed
            // over. Every item whose name matches gets clicked.
            if (item instanceof FilterElement && choice.equals(((FilterElement) item).getElementName())) {
                choices.performItemClick(null, i, i);
            }
        }
        // Picking a choice does nothing on its own; the list is filtered only after the panel's OK
        // is tapped.
        filter.findViewById(R.id.filter_headbar_ok_btn_container).performClick();
    }

    @Test
    public void listShowsNewestPostFirstAndSexFilterKeepsOnlyGirlsPosts() throws Exception {
        UserProfile me = AppRunner.signIn();
        final String text = "E1 list " + System.nanoTime();
        Posts.publish(me, text, 0);
        Activity cafe = Posts.follow("lexuegaokao://pub");
        final View root = cafe.getWindow().getDecorView();
        // The post just published is the newest, so its text must appear on the first page before
        // any filter is applied.
        AppRunner.waitFor(() -> AppRunner.findText(root, text) != null);

        filterBy(root, "女同学");
        final CustomListView list = (CustomListView) root.findViewById(R.id.coffeehouse_home_listview);
        // Waiting only for the text to vanish could pass on a list that is merely being emptied.
        // Also requiring a Post at adapter position 1 waits until the filtered page has actually
        // loaded.
        AppRunner.waitFor(() -> AppRunner.findText(root, text) == null && list.getAdapter().getItem(1) instanceof Post);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object post = list.getAdapter().getItem(i);
            // Items that are not posts pass. Every Post must have sex 1, the value the 女同学 filter
            // keeps.
            assertTrue(!(post instanceof Post) || ((Post) post).sex == 1);
        }
    }

    /** Whether the list holds a post with the text, shown or further down. */
    private static boolean listed(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            Object post = list.getItemAtPosition(i);
            if (post instanceof Post && text.equals(((Post) post).text_content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        UserProfile me = AppRunner.signIn();
        String run = "E1 page " + System.nanoTime() + " ";
        // Eleven posts are published oldest first. The asserts below show the first page holds run
        // + 2 to run + 11, ten posts, while run + 1 is left for the next page.
        for (int i = 1; i <= 11; i++) {
            Posts.publish(me, run + i, 0);
        }
        final CustomListView list = (CustomListView) Posts.follow("lexuegaokao://pub").findViewById(R.id.coffeehouse_home_listview);
        AppRunner.waitFor(() -> listed(list, run + 11));
        assertTrue(listed(list, run + 2));
        assertFalse(listed(list, run + 1));
        // Moving to the last row and then reporting the idle scroll state to the list's listener
        // is what brings in the next page, as the wait for run + 1 shows.
        list.setSelection(list.getCount() - 1);
        AppRunner.idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRunner.waitFor(() -> listed(list, run + 1));
    }

    /** A list row that showed a hot post, reused for a latest post, shows the 新 label without the hot icon. */
    @Test
    public void aRowReusedForALatestPostDropsTheHotIcon() throws Exception {
        UserProfile me = AppRunner.signIn();
        String run = "E1 attribute " + System.nanoTime() + " ";
        // After each publish, the newest entry in the store's posts array is the post just made,
        // and its attribute is set there. The server then returns one hot post and one latest
        // post.
        for (int attribute : new int[]{Post.ATTRIBUTE_HOT, Post.ATTRIBUTE_LATEST}) {
            Posts.publish(me, run + attribute, 0);
            JsonArray stored = AppRunner.store().getAsJsonArray("posts");
            stored.get(stored.size() - 1).getAsJsonObject().addProperty("attribute", attribute);
        }
        final ListView list = (ListView) Posts.follow("lexuegaokao://pub").findViewById(R.id.coffeehouse_home_listview);
        AppRunner.waitFor(() -> listed(list, run + Post.ATTRIBUTE_LATEST));
        View row = null;
        // Both rows are built with getView into one view, first for the hot post and then for the
        // latest post reusing it, as a recycling list would. The hot post must come first, so that
        // the latest post has to clear the icon it left behind.
        for (int attribute : new int[]{Post.ATTRIBUTE_HOT, Post.ATTRIBUTE_LATEST}) {
            for (int i = 0; i < list.getCount(); i++) {
                Object post = list.getItemAtPosition(i);
                if (post instanceof Post && (run + attribute).equals(((Post) post).text_content)) {
                    row = list.getAdapter().getView(i, row, list);
                }
            }
        }
        assertEquals("新", ((TextView) row.findViewById(R.id.post_body_attribute_text)).getText().toString());
        assertNull("the hot icon beside 新", ((ImageView) row.findViewById(R.id.post_body_attribute_img)).getDrawable());
    }

    @Test
    public void sameProvinceFilterWithNoPostsThereShowsNothingFound() throws Exception {
        UserProfile me = AppRunner.signIn();
        // The province is changed only in the client's profile. With 西藏 set, the same-province
        // filter finds no posts, which is what this test checks.
        me.province = "西藏";
        SignInUser.getInstance().setUserProfile(me);
        Activity cafe = Posts.follow("lexuegaokao://pub");
        final View root = cafe.getWindow().getDecorView();
        final ListView list = (ListView) root.findViewById(R.id.coffeehouse_home_listview);
        // More than two adapter items means the unfiltered list has loaded before the filter
        // replaces it.
        AppRunner.waitFor(() -> list.getAdapter().getCount() > 2);
        filterBy(root, "同省");
        final String nothing = cafe.getString(R.string.view_shared_errorview_message_nodata);
        AppRunner.waitFor(() -> AppRunner.findText(root, nothing) != null);
        // The no-data message takes the list's place, and the list goes INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void staleSessionAsksToSignInAgain() throws Exception {
        UserProfile me = AppRunner.signIn();
        // AppRunner.expireSession ends the session on the server, so the list request comes back
        // with a stale-session answer.
        AppRunner.expireSession(me);
        Activity cafe = Posts.follow("lexuegaokao://pub");
        final String expired = cafe.getString(R.string.status_time_out_content);
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppRunner.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), expired) != null);
        // By the time the prompt shows, the app has already signed the user out. Confirming it
        // then opens the login screen.
        assertFalse(SignInUser.getInstance().isSignIn());
        Posts.confirm();
        assertEquals(RegisterAndLoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }
}
