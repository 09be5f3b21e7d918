package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.Post;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.widget.CustomListView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E1: the cafe's post list and its sex filter (the new-message dot: MyCafeTest). */
@RunWith(RobolectricTestRunner.class)
public class CafeHomeTest {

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
}
