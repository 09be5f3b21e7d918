/*
 * Holds just a tag name string.
 */
package com.lorrorex.courser.model.contact;

public class TagData {
    public String tag_name;
}
