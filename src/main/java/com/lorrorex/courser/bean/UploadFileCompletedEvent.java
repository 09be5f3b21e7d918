/*
 * Event carrying an untyped payload; build stores the given object unchanged in data.
 */
package com.lorrorex.courser.bean;

public class UploadFileCompletedEvent extends BaseEvent{

    public Object data;

    public static UploadFileCompletedEvent build(Object data){
        UploadFileCompletedEvent result = new UploadFileCompletedEvent();
        result.data = data;
        return result;
    }
}
