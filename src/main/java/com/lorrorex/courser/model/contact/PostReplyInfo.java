/*
 * One reply under a comment, naming both its author and the user replied to, each with a role and
 * an anonymity code.
 */
package com.lorrorex.courser.model.contact;

public class PostReplyInfo {
    public int reply_id;
    public int user_id;
    public int role;
    public boolean owner;
    public int anonymous;
    public String user_name;
    public String reply_content;
    public String replied_user_name;
    public int replied_user_id;
    public int replied_user_role;
    public int replied_anonymous;
    public PostAudioInfo audio_content;

    /**
     * Only the value 1 counts as anonymous; any other value reads as named, and isRepliedAnonymous
     * applies the same rule.
     */
    public boolean isAnonymous() {
        return anonymous == 1;
    }

    public boolean isRepliedAnonymous() {
        return replied_anonymous == 1;
    }
}
