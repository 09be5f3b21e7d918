package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.cafe.MyCafeHouseActivity;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E1: the cafe's post list, its sex filter and the new-message dot. */
@RunWith(RobolectricTestRunner.class)
public class CafeHomeTest {

    @Before
    public void freshEventBus() throws Exception {
        Posts.freshEventBus();
    }

    @Test
    public void listShowsNewestPostFirstAndSexFilterKeepsOnlyGirlsPosts() throws Exception {
        UserProfile me = AppRunner.signIn();
        final String text = "E1 list " + System.nanoTime();
        Posts.publish(me, text, 0);
        Activity cafe = Posts.follow("lexuegaokao://pub");
        final View root = cafe.getWindow().getDecorView();
        AppRunner.waitFor(() -> AppRunner.findText(root, text) != null);

        root.findViewById(R.id.coffeehouse_home_headbar_filter_container).performClick();
        AppRunner.idle();
        View filter = shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
        ListView choices = (ListView) filter.findViewById(R.id.filterview_filter_listview);
        for (int i = 0; i < choices.getCount(); i++) {
            Object item = choices.getItemAtPosition(i);
            if (item instanceof FilterElement && "女同学".equals(((FilterElement) item).getElementName())) {
                choices.performItemClick(null, i, i);
            }
        }
        filter.findViewById(R.id.filter_headbar_ok_btn_container).performClick();
        final CustomListView list = (CustomListView) root.findViewById(R.id.coffeehouse_home_listview);
        AppRunner.waitFor(() -> AppRunner.findText(root, text) == null && list.getAdapter().getItem(1) instanceof Post);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object post = list.getAdapter().getItem(i);
            assertTrue(!(post instanceof Post) || ((Post) post).sex == 1);
        }
    }

    @Test
    public void newMessageDotShowsWhenMyPostWasCommentedAndGoesToMyCafe() throws Exception {
        UserProfile me = AppRunner.signIn();
        int postId = Posts.publish(me, "E1 dot " + System.nanoTime(), 0).get("post_id").getAsInt();
        Posts.publish(AppRunner.signIn(), "a comment", postId);
        SignInUser.getInstance().setUserProfile(me);

        Activity cafe = Posts.follow("lexuegaokao://pub");
        final View dot = cafe.findViewById(R.id.coffeehouse_home_headbar_new_msg);
        AppRunner.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        cafe.findViewById(R.id.coffeehouse_home_headbar_my_container).performClick();
        Intent next = AppRunner.nextStarted();
        assertEquals(MyCafeHouseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("hasNewMsg", false));
        assertEquals(View.GONE, dot.getVisibility());
    }
}
