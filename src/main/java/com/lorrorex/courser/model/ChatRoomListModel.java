/*
 * Loads chat room data with one GET request, held in a single shared instance. A signed-in user
 * gets a URL that carries the session id, and anyone else gets the plain URL. getChatRoomInfo
 * hands its course id to the base getData as the key, but the request URL does not depend on that
 * key.
 */
package com.lorrorex.courser.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.model.base.DetailBaseModel;
import com.lorrorex.courser.model.contact.ChatRoomData;
import com.lorrorex.courser.network.GsonRequest;

public class ChatRoomListModel extends DetailBaseModel<ChatRoomData> {
	
	private static class ChatRoomListModelHolder {
        public static ChatRoomListModel instance = new ChatRoomListModel();

        /**
         * Cancels and clears the old instance, then replaces it with a fresh one.
         */
        public static void reset() {
            if (instance != null) {
                instance.cancel();
                instance.clear();
                instance = new ChatRoomListModel();
            }
        }
    }

    private ChatRoomListModel() {
    }

    protected String getAPIUrl() {
        // The URL is chosen on every call, so signing in or out between requests changes which URL
        // is used.
        return SignInUser.getInstance().isSignIn() ?
            String.format(ApiUrls.chatListV2SidUrl, SignInUser.getInstance().getSessionId()) : ApiUrls.chatListV2Url;
    }

    public ChatRoomData getChatRoomInfo(String courseId) {
        return getData(courseId);
    }
    
    @Override
    protected GsonRequest<ChatRoomData> getDataRequest(String key,
    		Response.Listener<ChatRoomData> listener,
    		Response.ErrorListener errorListener) {
        // The key parameter does not reach the URL.
        return new GsonRequest<ChatRoomData>(Request.Method.GET, getAPIUrl(), ChatRoomData.class, null, listener, errorListener);
    }
    
    public static ChatRoomListModel getInstance() {
        return ChatRoomListModelHolder.instance;
    }

    public static void reset() {
        ChatRoomListModelHolder.reset();
    }
	
}
