/*
 * Robolectric tests of the in-class quiz. A ChatPeer acting as the teacher sends QuestionStart and
 * QuestionStop CommandMessages into a class entered through LiveRoom.enter. The tests watch the
 * answerContainer view and the messages the teacher hears back. aWhileLater moves
 * ChatroomFragment's private enterTime into the past so that a question is not dropped as too
 * early. The second test leaves it out at first to show the drop.
 */
package com.lorrorex.courser.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.chat.ChatPeer;
import com.lorrorex.courser.fragment.chatroom.ChatroomFragment;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's in-class quiz, which reaches the class as chat commands. */
@RunWith(RobolectricTestRunner.class)
public class LiveQuizTest {
    /**
     * Question 7 of type 2 with number "4" and options "B". The answer sent back keeps Id and
     * type, carries the chosen option and leaves out number, as the first test checks.
     */
    private static final String QUESTION = "{\"Id\":7,\"type\":2,\"number\":\"4\",\"options\":\"B\"}";

    @After
    public void closeScreens() {
        AppRunner.leaveAll();
    }

    /** As if the student had entered the class over 10 s ago (the app ignores questions in its first 10 s). */
    private static void aWhileLater(FragmentActivity live) throws Exception {
        // Only attached ChatroomFragment instances change, and with none attached nothing happens,
        // so call this after LiveRoom.enter returns.
        for (Fragment fragment : live.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChatroomFragment) {
                // enterTime is private, so it is read and written by reflection. Taking off 11000
                // ms puts entry 11 s back, past the 10 s window.
                Field entered = ChatroomFragment.class.getDeclaredField("enterTime");
                entered.setAccessible(true);
                entered.setLong(fragment, entered.getLong(fragment) - 11000);
            }
        }
    }

    @Test
    public void aQuestionIsAnsweredAndTheAnswerGoesBack() throws Exception {
        AppRunner.signIn();
        // The app connects to the chat before the teacher peer exists and before the class is
        // entered, as LiveRoom.enter expects.
        ChatPeer.connectApp();
        ChatPeer teacher = new ChatPeer("王明", 1, 1);
        FragmentActivity live = LiveRoom.enter(1, "今晚数学直播答疑");
        aWhileLater(live);
        final View answers = live.findViewById(R.id.answerContainer);
        // Because this is sent after aWhileLater, the question is accepted and the answer panel
        // appears.
        teacher.send(CommandMessage.obtain("QuestionStart", QUESTION));
        AppRunner.waitFor(() -> answers.getVisibility() == View.VISIBLE);

        // Submitting B hides the panel and sends an Answer command. B matches the question's
        // options, so the result dialog shows the right-answer image.
        AppRunner.tap(answers, "B");
        answers.findViewById(R.id.btAnswerSubmit).performClick();
        AppRunner.waitFor(() -> answers.getVisibility() == View.GONE);
        // The answer is the last message the teacher heard.
        Message answer = teacher.heard.get(teacher.heard.size() - 1);
        assertEquals("Answer", ((CommandMessage) answer.getContent()).getName());
        assertEquals("{\"Id\":7,\"type\":2,\"options\":\"B\"}", ((CommandMessage) answer.getContent()).getData());
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        ImageView right = (ImageView) result.findViewById(R.id.imgResult);
        assertEquals(R.drawable.videolive_answerright_popup, Shadows.shadowOf(right.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aQuestionRightAfterEnteringIsIgnoredAndAStopClosesOne() throws Exception {
        AppRunner.signIn();
        ChatPeer.connectApp();
        ChatPeer teacher = new ChatPeer("王明", 1, 1);
        FragmentActivity live = LiveRoom.enter(1, "今晚数学直播答疑");
        final View answers = live.findViewById(R.id.answerContainer);
        teacher.send(CommandMessage.obtain("QuestionStart", QUESTION));
        // settle lets the command be handled, and the panel stays GONE because the question came
        // within 10 s of entering.
        AppRunner.settle();
        assertEquals(View.GONE, answers.getVisibility());

        aWhileLater(live);
        teacher.send(CommandMessage.obtain("QuestionStart", QUESTION));
        AppRunner.waitFor(() -> answers.getVisibility() == View.VISIBLE);
        // QuestionStop with the same Id closes the open question unanswered. The loop then checks
        // that no Answer command was ever heard.
        teacher.send(CommandMessage.obtain("QuestionStop", "{\"Id\":7}"));
        AppRunner.waitFor(() -> answers.getVisibility() == View.GONE);
        for (Message heard : teacher.heard) {
            assertFalse(heard.getContent() instanceof CommandMessage && "Answer".equals(((CommandMessage) heard.getContent()).getName()));
        }
    }
}
