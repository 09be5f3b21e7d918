/*
 * Event whose key is set through its constructor instead of a factory.
 */
package com.lorrorex.courser.bean;

public class HideNewIconEvent extends BaseEvent {

  public HideNewIconEvent(String eventKey) {
    this.eventKey = eventKey;
  }
}
