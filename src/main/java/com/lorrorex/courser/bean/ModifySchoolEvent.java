/*
 * Empty event; its class alone carries the message.
 */
package com.lorrorex.courser.bean;

public class ModifySchoolEvent extends BaseEvent {
}
