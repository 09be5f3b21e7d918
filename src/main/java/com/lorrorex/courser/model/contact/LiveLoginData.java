/*
 * Holds what a client needs to join a live session: HLS and RTMP addresses, a list of stream URLs,
 * and chat connection details in a nested LiveChat. The getChat accessors forward to that object
 * and return null or 0 when chat is absent, so callers need not check it. The two status checks
 * test the status field inherited from the parent class.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.SerializedName;
import com.lorrorex.courser.chat.data.ChatBodyInfo;

import java.util.List;

public class LiveLoginData extends ContractBase {
    private String live_hls_address;
    private String live_rtmp_address;

    /**
     * Gson reads the JSON key live_urls into this differently named field.
     */
    @SerializedName("live_urls")
    private List<LiveUrl> liveUrls;

    private LiveChat chat;

    public LiveChat getChat() {
        return chat;
    }

    public String getChatDomain() {
        return chat == null ? null : chat.getDomain();
    }

    public List<ChatBodyInfo> getChatHistory() {
        return chat == null ? null : chat.getHistory();
    }

    public String getChatHost() {
        return chat == null ? null : chat.getHost();
    }

    public String getChatPassword() {
        return chat == null ? null : chat.getPassword();
    }

    /**
     * A missing chat yields port 0, which is also what an unset port holds, so the two cases look
     * the same.
     */
    public int getChatPort() {
        return chat == null ? 0 : chat.getPort();
    }

    public int getChatRole() {
        return chat == null ? 0 : chat.getRole();
    }

    public int getChatRoomId() {
        return chat == null ? 0 : chat.getRoomId();
    }

    public String getChatSysTip() {
        return chat == null ? null : chat.getSysTip();
    }

    public int getChatTeacherId() {
        return chat == null ? 0 : chat.getTeacherId();
    }

    public String getChatTeacherName() {
        return chat == null ? null : chat.getTeacherName();
    }

    public String getLiveHlsAddress() {
        return live_hls_address;
    }

    public String getLiveRtmpAddress() {
        return live_rtmp_address;
    }

    public List<LiveUrl> getLiveUrls() {
        return liveUrls;
    }

    public boolean isVideoLiveFinished() {
        return status == STATUS_VIDEO_LIVE_FINISHED;
    }

    public boolean isVideoLiveNotStarted() {
        return status == STATUS_VIDEO_LIVE_NOT_STARTED;
    }
}
