/*
 * Plain holder of four public fields; it does not extend BaseEvent.
 */
package com.lorrorex.courser.bean;

public class SharedPlatInfo {
    public int sharedImage;
    public int disenableImage;
    public boolean enable;
    public String sharedTitle;

}
