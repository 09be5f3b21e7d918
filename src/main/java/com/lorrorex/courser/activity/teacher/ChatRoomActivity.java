package com.lorrorex.courser.activity.teacher;

import android.os.Bundle;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.fragment.chatroom.ChatroomFragment;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.model.Message;

/**
 * A teacher's chat room outside a live class. Hosts ChatroomFragment in the shared content frame
 * with the opener's skipFlag and living off, and enters the room the intent names before the
 * fragment's view is made (its chat cloud join reads the room id then). Leaving the screen
 * destroys the fragment, whose onLeaveRoom logs the user out of the room. No video plays beside
 * the room, so the fragment's video callbacks have nothing to do here.
 */
public class ChatRoomActivity extends BaseActivity implements ChatroomFragment.VideoControlListener {
    public static final String EXTRA_ROOM_ID = "roomId";
    public static final String EXTRA_SKIP_FLAG = "skipFlag";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shared_contentframe);
        GlobalData.getInstance().setLiving(false);
        GlobalData.getInstance().setChatRoomId(getIntent().getIntExtra(EXTRA_ROOM_ID, 0));
        final ChatroomFragment fragment = new ChatroomFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("skipFlag", getIntent().getIntExtra(EXTRA_SKIP_FLAG, 0));
        fragment.setArguments(arguments);
        fragment.setVideoCallback(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commitAllowingStateLoss();
        fragment.onEnterRoom();
    }

    @Override
    public void onTeacherModeChanged(boolean teacherOnly) {
    }

    @Override
    public void onVideoControl(ChatroomFragment.VideoAction action) {
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onMessageSent(Message message) {
    }

    @Override
    public void onReset() {
    }
}
