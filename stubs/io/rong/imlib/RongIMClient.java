// Stand-in for RongCloud IMLib 2.x's RongIMClient: the chat cloud can't be had, so this keeps a small one in the
// app's process. A token names its user; connecting a new user adds a client, and getInstance() is the client
// connected last. Chatrooms keep their members and the persisted messages (MessageTag.ISPERSISTED). A sent
// message goes out as the bytes of encode() and reaches the receive listener of every other member of the room
// (a listener never hears its own client's messages), rebuilt by the (byte[]) constructor of its registered type.
// Callbacks run at once on the caller's thread. init() starts with an empty cloud, as a new process would; the
// listeners set before stay set.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_CONNECTED(1, "not connected"),
        NOT_IN_CHATROOM(2, "not in the chatroom"),
        UNREGISTERED_MESSAGE_TYPE(3, "message type not registered");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED(0, "connected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "kicked offline by another client"),
            TOKEN_INCORRECT(4, "token incorrect");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }

        void onChanged(ConnectionStatus status);
    }

    /** A message as the cloud keeps it: its header and the encoded content. */
    private static final class Record {
        Conversation.ConversationType type;
        String targetId, objectName, senderUserId;
        long sentTime;
        int messageId;
        byte[] data;
    }

    private static final Map<String, Class<? extends MessageContent>> types = new HashMap<String, Class<? extends MessageContent>>();
    private static final Map<String, Set<RongIMClient>> rooms = new HashMap<String, Set<RongIMClient>>();
    private static final Map<String, List<Record>> history = new HashMap<String, List<Record>>();
    private static final Map<String, RongIMClient> clients = new HashMap<String, RongIMClient>();
    private static RongIMClient current;
    private static OnReceiveMessageListener defaultReceiveListener;
    private static ConnectionStatusListener defaultStatusListener;
    private static int lastMessageId;

    private String userId;
    private OnReceiveMessageListener receiveListener = defaultReceiveListener;
    private ConnectionStatusListener statusListener = defaultStatusListener;

    private RongIMClient() {
    }

    public static synchronized void init(Context context) {
        types.clear();
        rooms.clear();
        history.clear();
        clients.clear();
        lastMessageId = 0;
        current = new RongIMClient();
        types.put("RC:TxtMsg", TextMessage.class);
        types.put("RC:CmdMsg", CommandMessage.class);
    }

    public static synchronized RongIMClient getInstance() {
        if (current == null) {
            current = new RongIMClient();
        }
        return current;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client;
        synchronized (RongIMClient.class) {
            client = getInstance();
            if (token != null && token.length() > 0) {
                client = clients.get(token);
                if (client == null) {
                    client = current.userId == null ? current : new RongIMClient();
                    client.userId = token;
                    clients.put(token, client);
                }
                current = client;
            }
        }
        boolean connected = client.userId != null && client.userId.equals(token);
        if (client.statusListener != null) {
            client.statusListener.onChanged(connected ? ConnectionStatusListener.ConnectionStatus.CONNECTED
                    : ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
        }
        if (callback != null) {
            if (connected) {
                callback.onSuccess(client.userId);
            } else {
                callback.onTokenIncorrect();
            }
        }
        return client;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
        }
        synchronized (RongIMClient.class) {
            types.put(tag.value(), type);
        }
    }

    /**
     * Unlike the real client, which keeps one listener for the whole process, this one sets it on
     * the current client and on clients created later; clients already connected keep the listener
     * they had.
     */
    public static synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        defaultReceiveListener = listener;
        getInstance().receiveListener = listener;
    }

    public static synchronized void setConnectionStatusListener(ConnectionStatusListener listener) {
        defaultStatusListener = listener;
        getInstance().statusListener = listener;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    public void joinChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        List<Record> recent;
        synchronized (RongIMClient.class) {
            if (userId == null) {
                recent = null;
            } else {
                String key = key(Conversation.ConversationType.CHATROOM, roomId);
                if (!rooms.containsKey(key)) {
                    rooms.put(key, new LinkedHashSet<RongIMClient>());
                }
                rooms.get(key).add(this);
                List<Record> all = history.containsKey(key) ? history.get(key) : new ArrayList<Record>();
                recent = new ArrayList<Record>(all.subList(Math.max(0, all.size() - Math.max(0, defMessageCount)), all.size()));
            }
        }
        if (recent == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        callback.onSuccess();
        for (int i = 0; i < recent.size() && receiveListener != null; i++) {
            receiveListener.onReceived(view(recent.get(i)), recent.size() - 1 - i);
        }
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        synchronized (RongIMClient.class) {
            Set<RongIMClient> members = rooms.get(key(Conversation.ConversationType.CHATROOM, roomId));
            if (members != null) {
                members.remove(this);
            }
        }
        callback.onSuccess();
    }

    /**
     * pushContent and pushData are ignored here, whereas the real client uses them for the remote
     * push notification. Nothing is pushed to members outside the process.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = newMessage(type, targetId, content);
        if (callback != null) {
            callback.onAttached(message);
        }
        ErrorCode error = send(type, message);
        if (callback != null && error == null) {
            callback.onSuccess(message);
        } else if (callback != null) {
            callback.onError(message, error);
        }
    }

    /**
     * pushContent and pushData are ignored, as in the other overload. resultCallback hears the
     * message before it is checked, while it is still SENDING, so it fires even when the send then
     * fails.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        Message message = newMessage(type, targetId, content);
        int messageId = message.getMessageId();
        if (resultCallback != null) {
            resultCallback.onSuccess(message);
        }
        ErrorCode error = send(type, message);
        if (callback != null && error == null) {
            callback.onSuccess(messageId);
        } else if (callback != null) {
            callback.onError(messageId, error);
        }
    }

    /** Newest first, older than oldestMessageId (any when it is 0 or less), at most count. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<Message>();
        synchronized (RongIMClient.class) {
            List<Record> all = history.get(key(type, targetId));
            for (int i = all == null ? -1 : all.size() - 1; i >= 0 && result.size() < count; i--) {
                if (oldestMessageId <= 0 || all.get(i).messageId < oldestMessageId) {
                    result.add(view(all.get(i)));
                }
            }
        }
        callback.onSuccess(result);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    private Message newMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setObjectName(tag == null ? null : tag.value());
        message.setContent(content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(userId);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        synchronized (RongIMClient.class) {
            message.setMessageId(++lastMessageId);
        }
        return message;
    }

    /** Checks, stores and hands out the message; null on success. */
    private ErrorCode send(Conversation.ConversationType type, Message message) {
        Record record = new Record();
        List<RongIMClient> receivers = new ArrayList<RongIMClient>();
        synchronized (RongIMClient.class) {
            Set<RongIMClient> members = rooms.get(key(type, message.getTargetId()));
            MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
            ErrorCode error = userId == null ? ErrorCode.NOT_CONNECTED
                    : members == null || !members.contains(this) ? ErrorCode.NOT_IN_CHATROOM
                    : tag == null || types.get(tag.value()) != message.getContent().getClass() ? ErrorCode.UNREGISTERED_MESSAGE_TYPE
                    : null;
            if (error != null) {
                message.setSentStatus(Message.SentStatus.FAILED);
                return error;
            }
            record.type = type;
            record.targetId = message.getTargetId();
            record.objectName = tag.value();
            record.senderUserId = userId;
            record.sentTime = message.getSentTime();
            record.data = message.getContent().encode();
            record.messageId = message.getMessageId();
            if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                String key = key(type, record.targetId);
                if (!history.containsKey(key)) {
                    history.put(key, new ArrayList<Record>());
                }
                history.get(key).add(record);
            }
            List<OnReceiveMessageListener> heard = new ArrayList<OnReceiveMessageListener>();
            heard.add(receiveListener);
            for (RongIMClient member : members) {
                if (member.receiveListener != null && !heard.contains(member.receiveListener)) {
                    heard.add(member.receiveListener);
                    receivers.add(member);
                }
            }
        }
        message.setSentStatus(Message.SentStatus.SENT);
        for (RongIMClient receiver : receivers) {
            receiver.receiveListener.onReceived(receiver.view(record), 0);
        }
        return null;
    }

    /** The record as this client sees it, with a content of its own rebuilt from the bytes. */
    private Message view(Record record) {
        Message message = new Message();
        message.setConversationType(record.type);
        message.setTargetId(record.targetId);
        message.setObjectName(record.objectName);
        message.setSenderUserId(record.senderUserId);
        message.setSentTime(record.sentTime);
        message.setMessageId(record.messageId);
        message.setSentStatus(Message.SentStatus.SENT);
        boolean own = record.senderUserId.equals(userId);
        message.setMessageDirection(own ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        if (!own) {
            message.setReceivedTime(System.currentTimeMillis());
            message.setReceivedStatus(new Message.ReceivedStatus(0));
        }
        try {
            Class<? extends MessageContent> type;
            synchronized (RongIMClient.class) {
                type = types.get(record.objectName);
            }
            message.setContent(type.getConstructor(byte[].class).newInstance((Object) record.data));
        } catch (Exception e) {
            throw new IllegalStateException("cannot rebuild " + record.objectName, e);
        }
        return message;
    }
}
