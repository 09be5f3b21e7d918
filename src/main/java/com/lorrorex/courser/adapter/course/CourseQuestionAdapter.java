/*
 * Renders a quiz as one card per question followed by one footer row. The test status decides
 * which cards appear. Init shows cards for answering and the submit footer. Submit and Finished
 * show analysis cards and a progress footer. getItemViewType maps each position and status to one
 * of seven types, and getView creates or reuses the matching view and binds the question with its
 * 1-based number. setStatus notifies only when the status actually changes, while setQuestions
 * always notifies.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.lorrorex.courser.model.contact.QuestionInfo;
import com.lorrorex.courser.model.contact.TestStatus;
import com.lorrorex.courser.view.course.CourseQuestionAndAnswerAnalysisCard;
import com.lorrorex.courser.view.course.CourseQuestionAndAnswerCard;
import com.lorrorex.courser.view.course.CourseQuestionChoiceAnalysisCard;
import com.lorrorex.courser.view.course.CourseQuestionChoiceCard;
import com.lorrorex.courser.view.course.CourseQuestionProgressView;
import com.lorrorex.courser.view.course.CourseQuestionSubmitView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class CourseQuestionAdapter extends BaseAdapter {

	/**
	 * The seven types run from 0 to 6, a range that must match getViewTypeCount.
	 */
	private static final int TYPE_CHOICE = 0;
	private static final int TYPE_ANSWER = TYPE_CHOICE + 1;
	private static final int TYPE_CHOICE_ANALYSIS = TYPE_ANSWER + 1;
	private static final int TYPE_ANSWER_ANALYSIS = TYPE_CHOICE_ANALYSIS + 1;
	private static final int TYPE_SUBMIT = TYPE_ANSWER_ANALYSIS + 1;
	private static final int TYPE_PROGRESS_SUBMIT = TYPE_SUBMIT + 1;
	private static final int TYPE_PROGRESS_FINISHED = TYPE_PROGRESS_SUBMIT + 1;

	private Context context;
	private List<QuestionInfo> questions;
	/**
	 * The status starts at Init, so cards are built for answering until a caller changes it.
	 */
	private TestStatus status = TestStatus.Init;

	public CourseQuestionAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The position goes straight to List.get, with no bounds check.
	 */
	public QuestionInfo getQuestion(int position) {
		return questions == null ? null : questions.get(position);
	}

	public void setStatus(TestStatus status) {
		if(this.status == status)
			return;
		this.status = status;
		notifyDataSetChanged();

	}

	public void setQuestions(List<QuestionInfo> questions, TestStatus status) {
		this.questions = questions;
		this.status = status;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra row is added for the footer; a null list yields 0 rows and no footer. For
		// example, 5 questions give 6 rows, with the footer at position 5.
		return questions == null ? 0 : questions.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getQuestion(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The last row is the footer: Init gives the submit view, Submit gives the progress view
		// for submission, and Finished gives the progress view for the finished test.
		if (position == getCount() - 1) {
			// A null status is treated as Init.
			switch (status == null ? TestStatus.Init : status) {
			case Init:
				return TYPE_SUBMIT;
			case Submit:
				return TYPE_PROGRESS_SUBMIT;
			case Finished:
				return TYPE_PROGRESS_FINISHED;
			}
		}

		QuestionInfo data = getQuestion(position);
		if (data == null) {
			return status == null || status == TestStatus.Init ? TYPE_CHOICE : TYPE_CHOICE_ANALYSIS;
		} else {
			// question_type 1 and 2 use choice cards and 3 uses answer cards. Init selects the
			// answering card, and any other status selects the analysis card. For example, type 3
			// under Submit gives TYPE_ANSWER_ANALYSIS.
			if (data.question_type == 1 || data.question_type == 2) {
				return status == null || status == TestStatus.Init ? TYPE_CHOICE : TYPE_CHOICE_ANALYSIS;
			} else if (data.question_type == 3) {
				return status == null || status == TestStatus.Init ? TYPE_ANSWER : TYPE_ANSWER_ANALYSIS;
			}
		}
		// Other question_type values fall back to choice cards. Here only an exact Init selects
		// TYPE_CHOICE, so a null status gives TYPE_CHOICE_ANALYSIS.
		return status == TestStatus.Init ? TYPE_CHOICE : TYPE_CHOICE_ANALYSIS;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LinearLayout view;
		final int type = getItemViewType(position);
		// Question numbers start at 1, so position 0 is shown as question 1.
		final int number = position + 1;
		if (type == TYPE_CHOICE) {
			final CourseQuestionChoiceCard card;
			// The instanceof check keeps a recycled view of another card class from being cast; in
			// that case a new card is built instead.
			if (convertView != null && convertView instanceof CourseQuestionChoiceCard) {
				card = (CourseQuestionChoiceCard) convertView;
				view = card;
			} else {
				card = new CourseQuestionChoiceCard(context);
				view = card;
			}
			card.bind(getQuestion(position), number);
		} else if (type == TYPE_ANSWER) {
			final CourseQuestionAndAnswerCard card;
			if (convertView != null && convertView instanceof CourseQuestionAndAnswerCard) {
				card = (CourseQuestionAndAnswerCard) convertView;
				view = card;
			} else {
				card = new CourseQuestionAndAnswerCard(context);
				view = card;
			}
			card.bind(getQuestion(position), number);
		} else if (type == TYPE_SUBMIT) {
			final CourseQuestionSubmitView submitView;
			if (convertView != null && convertView instanceof CourseQuestionSubmitView) {
				submitView = (CourseQuestionSubmitView) convertView;
			} else {
				// The submit view is inflated but not bound to any question data.
				submitView =  (CourseQuestionSubmitView) View.inflate(context, R.layout.view_course_coursequestionsubmitview,null);
			}
			view = submitView;
		} else if (type == TYPE_CHOICE_ANALYSIS) {
			final CourseQuestionChoiceAnalysisCard card;
			if (convertView != null && convertView instanceof CourseQuestionChoiceAnalysisCard) {
				card = (CourseQuestionChoiceAnalysisCard) convertView;
				view = card;
			} else {
				card = new CourseQuestionChoiceAnalysisCard(context);
				view = card;
			}
			card.bind(getQuestion(position), number);
		} else if (type == TYPE_ANSWER_ANALYSIS) {
			final CourseQuestionAndAnswerAnalysisCard card;
			if (convertView != null && convertView instanceof CourseQuestionAndAnswerAnalysisCard) {
				card = (CourseQuestionAndAnswerAnalysisCard) convertView;
				view = card;
			} else {
				card = new CourseQuestionAndAnswerAnalysisCard(context);
				view = card;
			}
			card.bind(getQuestion(position), number);
		} else {
			// Both progress types use the same view class and bind the current status, so the view
			// itself tells the two apart.
			final CourseQuestionProgressView progressView;
			if (type == TYPE_PROGRESS_SUBMIT) {
				if (convertView != null
						&& convertView instanceof CourseQuestionProgressView) {
					progressView = (CourseQuestionProgressView) convertView;
					view = progressView;
				} else {
					progressView = (CourseQuestionProgressView) View.inflate(context,R.layout.view_course_coursequestionprogressview, null);
					view = progressView;
				}
				progressView.setData(status);
			} else {
				if (convertView != null&& convertView instanceof CourseQuestionProgressView) {
					progressView = (CourseQuestionProgressView) convertView;
					view = progressView;
				} else {
					progressView = (CourseQuestionProgressView) View.inflate(context,R.layout.view_course_coursequestionprogressview, null);
					view = progressView;
				}
				progressView.setData(status);
			}
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// This count must stay above the largest type constant, which is 6.
		return 7;
	}
}
