/*
 * Drives the main screen's back handling in two modes that depend on whether GlobalData holds
 * exit-forward data. The first test waits for the main screen to load that data, then uses the
 * retention dialog's two buttons. The second test clears the data after loading so back falls
 * through to the press-twice rule, and advances the main looper clock to let the 2 s window lapse.
 * Both go through openMain, which resets the shared GlobalData first.
 */
package com.lorrorex.courser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lorrorex.courser.AppRunner;
import com.lorrorex.courser.fragment.discover.DiscoverFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.xshchkt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Leave the app: with the server's exit forward, back asks in a retention dialog whose forward
 * button keeps the user in the app and whose exit button closes it; without one, a second back
 * within 2 s closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveAppTest {

    /**
     * Clears any exit forward left in the GlobalData singleton, so the waits below only pass once
     * this start has loaded one again.
     */
    private static FragmentActivity openMain() throws Exception {
        GlobalData.getInstance().setExitForwardData(null);
        ActivityNavigator.openMainForward(AppRunner.caller(), null);
        return (FragmentActivity) AppRunner.start(AppRunner.nextStarted());
    }

    @Test
    public void retentionDialogForwardsOrExits() throws Exception {
        final FragmentActivity main = openMain();
        AppRunner.waitFor(() -> GlobalData.getInstance().getExitForwardData() != null);
        main.onBackPressed();
        Dialog retention = ShadowDialog.getLatestDialog();
        assertNotNull(AppRunner.findText(retention.getWindow().getDecorView(), "确定退出吗？"));
        retention.findViewById(R.id.view_dialog_exitforward_confirm).performClick();
        // Runs pending main-thread work so the fragment switch triggered by the forward button is
        // committed before it is looked up.
        AppRunner.idle();
        // The forward button is expected to show the Discover fragment, found by its simple class
        // name as tag, and to leave the activity running.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(DiscoverFragment.class.getSimpleName()));
        assertFalse(main.isFinishing());

        // A second back shows the dialog again; this time its exit button must finish the
        // activity.
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_exitforward_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAForwardASecondBackExits() throws Exception {
        final FragmentActivity main = openMain();
        AppRunner.waitFor(() -> GlobalData.getInstance().getExitForwardData() != null);
        // Removing the forward after the screen loaded it makes back take the
        // toast-and-press-again path instead of the dialog.
        GlobalData.getInstance().setExitForwardData(null);
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2 s window, so the next back counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();   // too late: it only asks again
        assertFalse(main.isFinishing());
        // This back comes right after the previous one, inside the window, so the activity
        // finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
