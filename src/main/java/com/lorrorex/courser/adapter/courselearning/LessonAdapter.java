/*
 * Supplies lesson cards to an Android list from a MyLessonsData, whose current size sets the row
 * count and whose per-position lesson and suggestion flag feed each card. setData, clear and
 * removeLesson change the held data and trigger a redraw. A canFinishVideo flag, taken from the
 * data or set directly, goes to every card. The card listener is attached only when a card is
 * first created, so it should be set before rows are drawn.
 */
package com.lorrorex.courser.adapter.courselearning;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.MyLessons;
import com.lorrorex.courser.model.contact.MyLessonsData;
import com.lorrorex.courser.view.course.CourseLearningCard;

public class LessonAdapter extends DataAdapter<MyLessonsData> {
    private MyLessonsData lessonsData;
    private CourseLearningCard.CardListener cardListener;
    private Context context;
    private boolean canFinishVideo;

    public LessonAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns null while no data is held, such as after clear.
     */
    public MyLessons getLesson(int position) {
        return lessonsData == null ? null : lessonsData.getLesson(position);
    }

    public void clear() {
        lessonsData = null;
        notifyDataSetChanged();
    }

    /**
     * When no data is held, nothing changes and no redraw occurs.
     */
    public void removeLesson(MyLessons lesson) {
        if (lessonsData != null) {
            lessonsData.removeMyLessons(lesson);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setData(MyLessonsData data) {
        this.lessonsData = data;
        // The data's can_finish_video seeds the flag; a later setCanFinishVideo overrides it until
        // the next setData.
        canFinishVideo = this.lessonsData.can_finish_video;
        notifyDataSetChanged();
    }

    public void setCardListener(CourseLearningCard.CardListener cardListener) {
        this.cardListener = cardListener;
    }

    public void setCanFinishVideo(boolean canFinishVideo) {
        this.canFinishVideo = canFinishVideo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lessonsData == null ? 0 : lessonsData.getCurrentSize();
    }

    @Override
    public Object getItem(int position) {
        return getLesson(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an id names a row slot rather than a lesson, and it shifts
        // when a lesson before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseLearningCard card;

        if (convertView != null) {
            // A recycled card keeps the listener it got at creation; per row, only setPosition and
            // bindLessons refresh it.
            card = (CourseLearningCard) convertView;
        } else {
            card = new CourseLearningCard(context);
            card.setCardListener(cardListener);
        }

        card.setPosition(position);

        MyLessons lesson = getLesson(position);
        card.bindLessons(lesson, false, lessonsData.isSuggest(position), canFinishVideo);

        return card;
    }
}
