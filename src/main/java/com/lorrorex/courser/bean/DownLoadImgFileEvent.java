/*
 * Event carrying a single boxed Boolean, which may be null, set through build.
 */
package com.lorrorex.courser.bean;

public class DownLoadImgFileEvent extends BaseEvent {
  public Boolean bool;

  public static DownLoadImgFileEvent build(Boolean bool) {
    DownLoadImgFileEvent event = new DownLoadImgFileEvent();
    event.bool = bool;
    return event;
  }
}
