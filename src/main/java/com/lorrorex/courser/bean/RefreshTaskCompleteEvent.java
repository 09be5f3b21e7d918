/*
 * Empty event; its class alone is the signal.
 */
package com.lorrorex.courser.bean;

public class RefreshTaskCompleteEvent extends BaseEvent {
}
