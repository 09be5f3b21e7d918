/*
 * Holds a session id and a user id, both as strings.
 */
package com.lorrorex.courser.model.contact;

public class RegisterV2Data extends ContractBase {
    public String session_id;
    public String user_id;
}
