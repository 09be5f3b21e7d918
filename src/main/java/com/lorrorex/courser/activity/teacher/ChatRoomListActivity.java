/*
 * Shows the chat room list by placing a new ChatRoomListFragment into the shared content-frame
 * layout when the activity is created, so the fragment holds all of the screen's behaviour.
 */
package com.lorrorex.courser.activity.teacher;

import android.os.Bundle;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.chatroom.ChatRoomListFragment;
import com.lorrorex.xshchkt.R;

public class ChatRoomListActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shared_contentframe);
        final ChatRoomListFragment fragment = new ChatRoomListFragment();
        // commitAllowingStateLoss lets the commit run even after state has been saved, at the
        // price of the change possibly being lost if the system later restores that state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
    }
}
