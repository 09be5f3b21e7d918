/*
 * Event reporting a failed upload; build records the file type and then the path, in that argument
 * order.
 */
package com.lorrorex.courser.bean;

public class UploadFileFailedEvent extends BaseEvent{

    public String fileTpye;
    public String filePath;

    public static UploadFileFailedEvent build(String type, String path){
        UploadFileFailedEvent result = new UploadFileFailedEvent();
        result.fileTpye = type;
        result.filePath = path;
        return result;
    }
}
