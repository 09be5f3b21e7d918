/*
 * Declares a single callback that hands a QuestionResultData to its implementer.
 */
package com.lorrorex.courser.view.videolive;

import com.lorrorex.courser.model.contact.QuestionResultData;

public interface QuestionResultListener {
	public void onQuestionResult(QuestionResultData questionResultData);
}
