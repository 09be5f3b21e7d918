/*
 * Event passing a question record together with a DynamicHeightImageView; build stores both
 * references, so a receiver works on the same view instance the sender holds.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.courser.view.widget.DynamicHeightImageView;

public class CropAnswerImageEvent extends BaseEvent {
    public DynamicHeightImageView imageView;
    public QuestionInfo info;

    public static CropAnswerImageEvent build(QuestionInfo info,DynamicHeightImageView imageView) {
        CropAnswerImageEvent event = new CropAnswerImageEvent();
        event.info = info;
        event.imageView = imageView;
        return event;
    }
}
