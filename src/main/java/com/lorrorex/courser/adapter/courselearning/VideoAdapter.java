/*
 * Supplies video cards to an Android list from a MyLessonsData, using the data's video size for
 * the row count and its per-position video entries for the rows. It reuses the lesson card class,
 * binding every row with the second flag on and both the suggestion and finish-video flags off.
 */
package com.lorrorex.courser.adapter.courselearning;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.model.contact.MyLessonsData;
import com.lorrorex.courser.view.course.CourseLearningCard;

public class VideoAdapter extends DataAdapter<MyLessonsData> {
    private MyLessonsData lessonsData;
    private Context context;
    private CourseLearningCard.CardListener cardListener;

    public VideoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns null while no data is held, such as after clear.
     */
    public MyLessons getVideoAt(int position) {
        return lessonsData == null ? null : lessonsData.getVideo(position);
    }

    public void clear() {
        lessonsData = null;
        notifyDataSetChanged();
    }

    @Override
    public void setData(MyLessonsData data) {
        this.lessonsData = data;
        notifyDataSetChanged();
    }

    public void setCardListener(CourseLearningCard.CardListener cardListener) {
        // Reaches only cards created afterwards, since getView attaches the listener solely to new
        // cards and this setter triggers no redraw.
        this.cardListener = cardListener;
    }

    @Override
    public int getCount() {
        return lessonsData == null ? 0 : lessonsData.getVideosCurrentSize();
    }

    @Override
    public Object getItem(int position) {
        return getVideoAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseLearningCard card;

        if (convertView != null) {
            card = (CourseLearningCard) convertView;
        } else {
            card = new CourseLearningCard(context);
            card.setCardListener(cardListener);
        }

        MyLessons lessons = getVideoAt(position);
        card.bindLessons(lessons, true, false, false);

        return card;
    }
}
