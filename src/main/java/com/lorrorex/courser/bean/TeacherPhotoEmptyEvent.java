/*
 * Payload-free event. build only calls the implicit no-argument constructor and returns the
 * instance.
 */
package com.lorrorex.courser.bean;

/***
 * >>>>>>>>>>>>>>相册为空事件<<<<<<<<<<<<<<<<
 */
public class TeacherPhotoEmptyEvent extends BaseEvent {

    public static TeacherPhotoEmptyEvent build() {

        TeacherPhotoEmptyEvent event = new TeacherPhotoEmptyEvent();
        return event;
    }
}
