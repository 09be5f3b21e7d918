/*
 * Delivers a list of school strings together with an eventKey, which build writes into the field
 * inherited from BaseEvent. The list reference is kept as given.
 */
package com.lorrorex.courser.bean;

import java.util.List;

/**
 * @description 加载学校完成事件
 */
public class LoadSchoolEvent extends BaseEvent {
    public List<String> schools;

    public static LoadSchoolEvent build(String eventKey, List<String> schools) {
        LoadSchoolEvent event = new LoadSchoolEvent();
        event.eventKey = eventKey;
        event.schools = schools;
        return event;
    }
}
