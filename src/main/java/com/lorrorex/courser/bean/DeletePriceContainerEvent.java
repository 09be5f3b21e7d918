/*
 * Event with one public videoId field and no factory, so callers assign it.
 */
package com.lorrorex.courser.bean;

public class DeletePriceContainerEvent extends BaseEvent {

  public int videoId;
}
