// Stand-in for RongCloud IMLib 2.x's MessageContent: a message body that travels as the bytes encode() gives and
// is rebuilt on the receiving side by the type's (byte[]) constructor. It has no instance fields, because Gson
// serialises the subclasses.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {
    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();
}
