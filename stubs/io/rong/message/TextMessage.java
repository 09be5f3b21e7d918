// Stand-in for RongCloud IMLib 2.x's TextMessage: a text with an optional extra string, sent as JSON bytes.
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    private TextMessage() {
    }

    public TextMessage(byte[] data) {
        JSONObject json = CommandMessage.parse(data);
        content = json.optString("content", null);
        extra = json.optString("extra", null);
    }

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage();
        message.content = text;
        return message;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", content).put("extra", extra).toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * As in the command stub, there is no CREATOR or Parcel constructor here, unlike IMLib's
     * TextMessage, so the parcel written here cannot be read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
    }
}
