/*
 * Marker event with no fields beyond those inherited from BaseEvent.
 */
package com.lorrorex.courser.bean;

public class VisibleHideEvent extends BaseEvent {
}
