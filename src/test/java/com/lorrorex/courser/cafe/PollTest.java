/*
 * Votes in the seeded poll, post 2, and checks what a second visit shows. openPoll follows the
 * post's link and waits until at least one PostOptionItemView is built. option climbs two parents
 * up from an option's text to the view that takes the click and holds its checkbox. The test
 * votes, expects the results page, then reopens the poll to find the choice kept.
 */
package com.lorrorex.courser.cafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.view.coffeehouse.PostOptionItemView;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voting in a poll post and its results page. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    /** The seed's poll (post 2: less than 2 hours / 2 to 4 hours / more than 4 hours), opened by its link. */
    private static View openPoll() throws Exception {
        final View options = Posts.follow("lexuegaokao://pub/2").findViewById(R.id.coffeehouse_cafe_detail_listview);
        AppRunner.waitFor(() -> AppRunner.findView(options, PostOptionItemView.class) != null);
        return options;
    }

    private static View option(View options, String text) {
        return (View) AppRunner.findText(options, text).getParent().getParent();
    }

    @Test
    public void voteOpensTheResultsAndTheChoiceStaysMarked() throws Exception {
        AppRunner.signIn();
        View options = openPoll();
        // Picking an option is what enables the submit button checked next.
        option(options, "多于4小时").performClick();
        Button submit = (Button) options.findViewById(R.id.coffeehouse_submit_vote);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Submitting opens the results in CustomWebViewActivity at a URL ending in /h/post/2, the
        // same post.
        Intent results = AppRunner.nextStarted();
        assertEquals(CustomWebViewActivity.class.getName(), results.getComponent().getClassName());
        assertTrue(results.getStringExtra(CustomWebViewActivity.KEY_CUSTOM_URL).endsWith("/h/post/2"));

        // The poll is opened again from its link, so the marks come from the server, not from the
        // first screen. The chosen option is checked, another is not, and the button now offers
        // the results instead of a vote.
        options = openPoll();
        assertTrue(((CheckBox) option(options, "多于4小时").findViewById(R.id.post_option_checkbox)).isChecked());
        assertFalse(((CheckBox) option(options, "少于2小时").findViewById(R.id.post_option_checkbox)).isChecked());
        assertEquals(options.getContext().getString(R.string.post_card_option_show_result_text),
                ((Button) options.findViewById(R.id.coffeehouse_submit_vote)).getText().toString());
    }
}
