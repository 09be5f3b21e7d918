/*
 * Joins one fixed RongIM chat room when the fragment is created and sends the typed text to it as
 * a custom message. It can also fetch the room's latest ten messages when loading is switched on.
 * Every SDK call targets the shared chatRoomId, so changing that field changes the room for
 * joining, sending and loading alike.
 */
package com.lorrorex.courser.fragment.chatroom;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrorex.courser.model.contact.CustomizeMessage;
import com.lorrorex.courser.model.contact.RongCloudMessage;
import com.lorrorex.courser.util.StringUtils;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.xshchkt.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.List;

public class RYChatroomFragment extends ChatBaseFragment {
	private static final String TAG = RYChatroomFragment.class.getSimpleName();
	private String chatRoomId = "10224";
	private void joinChatRoom() {
		// The 20 fills the SDK's count argument for joining, which is the number of recent room
		// messages to pull. Both results only log, apart from the error toast.
		RongIMClient.getInstance().joinChatRoom(chatRoomId, 20 , new RongIMClient.OperationCallback() {
			@Override
			public void onSuccess() {
				Log.d(TAG , "加入聊客室"+chatRoomId);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.e(TAG , "加入聊天室失败"+chatRoomId+" "+errorCode);
				// The callback can arrive after the fragment has left its activity, so the toast
				// is shown only while one is attached.
				if (getActivity() != null) {
					ToastUtil.getInstance().showToast(getActivity(), "加入聊天室失败", ToastUtil.ToastType.ERROR);
				}
			}
		});
	}
	public void findViews() {
	}
	@Override
	public void sendCustomizeMessage(CustomizeMessage customizeMessage) {

		// The nulls fill the optional arguments. Only the send callback is supplied, and it just
		// logs.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM ,chatRoomId , customizeMessage,null,null, new RongIMClient.SendMessageCallback(){
			@Override
			public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
				Log.d(TAG , "发送失败");
			}

			@Override
			public void onSuccess(Integer integer) {
				Log.d(TAG , "发送成功"+chatRoomId);
			}
		},null);
	}

	@Override
	public void loadMessages(Conversation.ConversationType conversationType, String targetId, int count, RongIMClient.ResultCallback<List<Message>> callback) {
		// Passes the request straight to the SDK, so the caller's callback receives the SDK's
		// message list unchanged.
		RongIMClient.getInstance().getLatestMessages(conversationType ,targetId, count, callback);
	}

	@Override
	public void setLoading(boolean b){
		// Passing false does nothing. True always asks for the latest 10 messages of the room.
		if(b){
			// A raw callback is used, so onSuccess receives an Object that is cast back to the
			// message list.
			loadMessages(Conversation.ConversationType.CHATROOM, chatRoomId, 10, new RongIMClient.ResultCallback() {
				@Override
				public void onSuccess(Object o) {
					onResult((List<Message>) o);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

				}

				public void onResult(List<Message> messageList){
					Log.i(TAG , "" + messageList );

					// the converted list is not used any further
					List<RongCloudMessage> rongCloudMessages=null;
					Gson gson = new Gson();
					if(messageList!=null ) {
						// Serialising and re-parsing with Gson copies the SDK message fields into
						// RongCloudMessage objects by matching field names.
						rongCloudMessages = gson.fromJson(gson.toJson(messageList), new TypeToken<List<RongCloudMessage>>() {}.getType());
					}

				}
			});
		}
	}

	@Override
	public boolean handleBackKey() {
		return super.handleBackKey();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_send :{
				// Whitespace-only input is not sent and shows the input tip instead.
				if(!StringUtils.isWhitespaceOnly(this.messageEdit.getText().toString())) {
					String content = this.messageEdit.getText().toString();
					// The box is cleared and the send button hidden before the send result is
					// known.
					messageEdit.setText("");
					sendButton.setVisibility(View.INVISIBLE);
					CustomizeMessage customizeMessage = new CustomizeMessage();
					customizeMessage.msg_content=content;
					sendCustomizeMessage(customizeMessage);
				} else {
					ToastUtil.getInstance().showToast(hostActivity, R.string.input_illegal_tip, ToastUtil.ToastType.ATTENTION);
				}
			}

			// The send case has no break and falls into this branch, which only breaks.
			default:
				break;
		}

	}
	public void isLandscape() {
	}
	public void hideExpression() {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The join starts here in onCreate, before any view exists.
		joinChatRoom();
		hideExpression();
		isLandscape();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onPause() {
		super.onPause();

	}
}
