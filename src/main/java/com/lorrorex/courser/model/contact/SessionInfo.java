/*
 * Holds a session id and a display user id string.
 */
package com.lorrorex.courser.model.contact;

public class SessionInfo extends ContractBase {
    public String session_id;
    public String display_uid;
}
