/*
 * Lists knowledge questions, each row showing where the question came from and its point value
 * formatted through a string resource. setQuestions replaces the list and refreshes it, and
 * getCount reports zero until a list is supplied.
 */
package com.lorrorex.courser.adapter.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.KnowledgeQuestionData;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 课程 : 课程详情 view知识点检测以前检测
 */
public class KnowledgeQuestionAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<KnowledgeQuestionData> questions;

    private class ViewHolder {
        TextView examTestText;
        TextView examScoreText;
    }

    public KnowledgeQuestionAdapter(Context context) {
        this.context = context;
        // The inflater exists only for a non-null context, and getView needs it to create new
        // rows.
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setQuestions(List<KnowledgeQuestionData> obj) {
        questions = obj;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object getItem(int i) {
        return questions.get(i) == null ? null : questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder item;

        KnowledgeQuestionData question = questions.get(i);
        if (convertView == null) {
            // Inflated against the parent without attaching, so layout params come from the parent
            // while the list adds the row itself.
            convertView = (View) inflater.inflate(R.layout.view_course_knowledge_question_item_view, parent, false);
            convertView.setTag(null);
        }

        item = (ViewHolder) convertView.getTag();
        if (item == null) {
            item = new ViewHolder();
            item.examTestText = (TextView) convertView.findViewById(R.id.knowledgequestion_previous_examtest);
            item.examScoreText = (TextView) convertView.findViewById(R.id.knowledgequestion_previous_examscore);
        }

        // A null entry leaves whatever text a recycled row already had.
        if (question != null) {
            item.examTestText.setText(question.getFrom());
            // The point is turned into a string first, so the resource's format placeholder
            // receives text.
            item.examScoreText.setText(String.format(context.getResources().getString(R.string.course_main_testpage_knowlege_point), Integer.toString(question.getPoint())));
        }
        return convertView;
    }

}
