/*
 * Holds a version string and a nested payload of forward and image URL strings.
 */
package com.lorrorex.courser.model.contact;

public class RegisterPushData {

    public String version;
    public PushData data;

    public class PushData{
        public String forward ;
        public String imageUrl ;
    }
}
