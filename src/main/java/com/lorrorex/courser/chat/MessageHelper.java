/*
 * Sends chat messages and files to the app's HTTP API as Volley requests queued on RequestManager.
 * Results are reported as MessageSendEvent on the EventBus, unless CommonResponseHandler handles
 * the status, in which case nothing is posted. uploadMessage posts text, image or voice content
 * with vid and sid, then writes the server's msg_id and download URL back into the same Message.
 * uploadMedia and uploadImage upload a file alone and store the returned file URL in msg_content.
 * markMessageRead finds the highest msg_id in a wrapper and posts it as the read marker.
 */
package com.lorrorex.courser.chat;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorrorex.courser.api.ApiUrls;
import com.lorrorex.courser.api.CommonResponseHandler;
import com.lorrorex.courser.model.SignInUser;
import com.lorrorex.courser.model.contact.ContractBase;
import com.lorrorex.courser.model.contact.Message;
import com.lorrorex.courser.model.contact.MessageSendResult;
import com.lorrorex.courser.model.contact.MessageWrapper;
import com.lorrorex.courser.model.contact.UploadAvatarResult;
import com.lorrorex.courser.network.GsonRequest;
import com.lorrorex.courser.network.MultiPartStringRequest;
import com.lorrorex.courser.network.RequestManager;
import com.lorrorex.courser.util.LogUtils;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil;
import com.lorrorex.courser.view.widget.DialogManager;
import com.lorrorex.xshchkt.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

public class MessageHelper {
    private static MessageHelper instance;
    private Context context;

    private MessageHelper(Context context) {
        this.context = context;
    }

    /**
     * Every call replaces the stored context. Callbacks of requests already in flight read this
     * field, so they use whichever context was passed last.
     */
    public static MessageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageHelper(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public void handleWrapper(MessageWrapper messageWrapper) {

    }

    public void handleMessages(List<MessageWrapper> messages) {

    }

    public void reset() {
    }

    public void markMessageRead(MessageWrapper wrapper) {
        // A null wrapper or a negative vid only logs and sends nothing.
        if (wrapper != null && wrapper.vid >= 0) {
            // Starts at 0, so a null or empty list, or one with only negative ids, sends 0. For
            // ids 5, 9 and 7 the loop keeps 9.
            int maxMsgId = 0;
            if (wrapper.msgs != null) {
                for (Message message : wrapper.msgs) {
                    maxMsgId = message.msg_id > maxMsgId ? message.msg_id : maxMsgId;
                }
            }
            // getInstance returns this same instance here, with the same context. The sid comes
            // from the signed-in user.
            MessageHelper.getInstance(context)
                    .markRead(wrapper.vid, maxMsgId, SignInUser.getInstance().getSessionId());
        } else {
            if (LogUtils.debugEnabled) {
                LogUtils.debug("MessageHelper", "markMessageRead is null");
            }
        }
    }

    /**
     * Network errors and failed statuses beyond the common handling are ignored, and no event is
     * posted.
     */
    public void markRead(int vid, int lastMessageId, String sid) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("vid", String.valueOf(vid));
        requestParams.put("last_msg_id", String.valueOf(lastMessageId));
        requestParams.put("sid", sid);
        GsonRequest<ContractBase> request = new GsonRequest<ContractBase>(
                Request.Method.POST,
                ApiUrls.msgReadUrl,
                ContractBase.class,
                requestParams,
                new Response.Listener<ContractBase>() {
                    @Override
                    public void onResponse(ContractBase response) {
                        if (response != null) {
                            if (CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info)) {
                                return;
                            } else {

                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
        RequestManager.add(request, this);
    }

    /**
     * Null or empty text does nothing. No file path is passed because text needs none.
     */
    public void sendTextMessage(final Message message, int vid, String sid) {
        if (message != null && !TextUtils.isEmpty(message.msg_content)) {
            uploadMessage(message, null, vid, sid);
        }
    }

    public void uploadMedia(final Message message, String filePath, String sid) {
        if (message != null) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    if (json != null) {
                        UploadAvatarResult response = new Gson().fromJson(json, UploadAvatarResult.class);
                        if (response != null && CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info)) {
                            // When the common handler has dealt with the status, no
                            // MessageSendEvent is posted.
                            return;
                        } else {
                            // On success, msg_content is replaced by the uploaded file's URL. On
                            // failure, it keeps its previous value.
                            if (response != null && response.isSeccuss()) {
                                message.msg_content = response.fileURL;
                            }
                            EventBus.getDefault().post(MessageSendEvent.of(message, response != null && response.isSeccuss()));
                        }
                    } else {
                        // A null body counts as a failed send.
                        EventBus.getDefault().post(MessageSendEvent.of(message, false));
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtils.debug("MessageHelper", volleyError.getMessage());
                    EventBus.getDefault().post(MessageSendEvent.of(message, false));
                }
            };
            // IMAGE uses png and VOICE uses amr. Other types leave the suffix empty.
            String suffix = "";
            switch (message.getType()) {
                case IMAGE:
                    suffix = "png";
                    break;
                case VOICE:
                    suffix = "amr";
                    break;
                default:
                    break;
            }
            // Arguments follow this template's order: session id, then suffix.
            String url = String.format(ApiUrls.resourceUploadUrl, SignInUser.getInstance().getSessionId(), suffix);
            MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url, listener, errorListener);
            request.putFile("file", new File(filePath));
            RequestManager.add(request, this);
        }
    }

    public void uploadImage(final Message message, String path, String sid) {
        // Only this upload checks the network first. When offline, it dismisses the loading dialog
        // and shows a toast without posting any event.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            DialogManager.getInstance(context).dismissLoading();
            ToastUtil.getInstance().show(context, R.string.no_internet_available);
        } else {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    if (json != null) {
                        UploadAvatarResult response = new Gson().fromJson(json, UploadAvatarResult.class);
                        if (response != null) {
                            if (CommonResponseHandler.handleCommonStatus(context, response.status, response.error_info)) {
                                return;
                            } else {
                                if (response != null) {
                                    if (response.isSeccuss()) {
                                        message.msg_content = response.fileURL;
                                    }
                                }
                            }
                        }
                        // Gson yields null for an empty body, which reaches this line and is
                        // reported as a failure.
                        EventBus.getDefault().post(MessageSendEvent.of(message, response != null && response.isSeccuss()));
                    } else {
                        EventBus.getDefault().post(MessageSendEvent.of(message, false));
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    EventBus.getDefault().post(MessageSendEvent.of(message, false));
                }
            };
            // This template takes the suffix first, then the session id.
            String url = String.format(ApiUrls.uploadUserIconUrl, "png", SignInUser.getInstance().getSessionId());
            MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url, listener, errorListener);
            request.putFile("file", new File(path));
            RequestManager.add(request, this);
        }
    }

    /**
     * path is used only for IMAGE and VOICE and must not be null for them, since new File(null)
     * throws.
     */
    public void uploadMessage(final Message message, String path, int vid, String sid) {
        if (message != null) {
            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    if (json != null) {
                        MessageSendResult messageSendResult = new Gson().fromJson(json, MessageSendResult.class);
                        if (messageSendResult != null && CommonResponseHandler.handleCommonStatus(context, messageSendResult.status, messageSendResult.error_info)) {
                            return;
                        }
                        if (messageSendResult != null) {
                            // msg_id is written whenever a result is present, even if isSeccuss is
                            // false. Non-text messages also take download_url as their content.
                            if (messageSendResult.result != null) {
                                message.msg_id = messageSendResult.result.msg_id;
                                if (message.getType() != Message.Type.TXT) {
                                    message.msg_content = messageSendResult.result.download_url;
                                }
                            }
                        }
                        // Success requires a parsed result whose isSeccuss is true.
                        EventBus.getDefault()
                                .post(MessageSendEvent.of(message, messageSendResult != null && messageSendResult.isSeccuss()));
                    } else {
                        EventBus.getDefault().post(MessageSendEvent.of(message, false));
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    EventBus.getDefault().post(MessageSendEvent.of(message, false));
                }
            };
            String url = ApiUrls.messageSendUrl;
            MultiPartStringRequest request = new MultiPartStringRequest(Request.Method.POST, url, listener, errorListener);
            request.putParam("vid", String.valueOf(vid));
            request.putParam("sid", sid);
            // Each type uses its own form field. Media also sends msg_content_meta. Other types
            // send only vid and sid.
            switch (message.getType()) {
                case IMAGE:
                    request.putParam("msg_content_meta", message.msg_content_meta);
                    request.putFile("img_msg_content", new File(path));
                    break;
                case VOICE:
                    request.putParam("msg_content_meta", message.msg_content_meta);
                    request.putFile("audio_msg_content", new File(path));
                    break;
                case TXT:
                    request.putParam("txt_msg_content", message.msg_content);
                    break;
                default:
                    break;
            }
            RequestManager.add(request, this);
        }
    }
}
