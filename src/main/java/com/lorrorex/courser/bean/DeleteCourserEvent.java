/*
 * Event holding one integer vid in a public field, which build sets.
 */
package com.lorrorex.courser.bean;

public class DeleteCourserEvent extends BaseEvent {
  public int vid;

  public static DeleteCourserEvent build(int vid) {
    DeleteCourserEvent event = new DeleteCourserEvent();
    event.vid = vid;
    return event;
  }
}
