/*
 * Renders a reorderable list of teacher subjects that it holds by reference, so its edits reach
 * the caller's list. moveItem, addSubject and removeSelectedItem change the list, set dataChanged
 * and refresh it. getView then styles each row from the flags those calls leave, blanking the row
 * just dropped once and the row marked by setRemovePosition.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.TeacherSubject;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class TeacherSubjectDragAdapter extends BaseAdapter
{
    private static final String TAG          = "DragAdapter";
    private Context             context;
    private List<TeacherSubject> subjects;
    private TeacherSubject       currentSubject;
    private int                 dropPosition;
    private boolean             suppressPlaceholder = false;
    /**
     * Works with dropPosition and is set by moveItem; getView clears it after blanking that row,
     * so only the first render after a move shows the placeholder.
     */
    private boolean             dropPending         = false;
    private TextView            itemTextView;
    private boolean             dataChanged         = false;

    boolean                     addSlotVisible      = true;

    /**
     * It is -1 when no row is marked; removeSelectedItem needs a valid index set through
     * setRemovePosition first.
     */
    public int                  removePosition      = -1;

    /**
     * Set as a side effect of getView, so it is current only after the current subject's row has
     * rendered.
     */
    private int                 currentPosition     = 0;

    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public TeacherSubjectDragAdapter(Context context, List<TeacherSubject> subjects, TeacherSubject teacherSubject)
    {
        this.context = context;
        this.subjects = subjects;
        this.currentSubject = teacherSubject;
    }

    public TeacherSubject getSubject(int position)
    {
        // Returns null for a missing or empty list; otherwise it uses List.get, which throws on an
        // out-of-range index.
        if (subjects == null || subjects.size() == 0)
        {
            return null;
        }

        return subjects.get(position);
    }

    public void moveItem(int start, int end)
    {
        dropPosition = end;
        TeacherSubject item = getSubject(start);

        // Inserts before removing, so the removal index must allow for the shift: with [A,B,C,D],
        // moving 0 to 2 inserts A at 3, giving [A,B,C,A,D], then removing index 0 leaves
        // [B,C,A,D]; moving 3 to 1 inserts D at 1 and removes index 4, leaving [A,D,B,C].
        if (start < end)
        {
            subjects.add(end + 1, item);
            subjects.remove(start);
        }
        else
        {
            subjects.add(end, item);
            subjects.remove(start + 1);
        }

        dropPending = true;
        dataChanged = true;

        notifyDataSetChanged();
    }

    public void addSubject(TeacherSubject subject)
    {
        subjects.add(subject);
        dataChanged = true;
        notifyDataSetChanged();
    }

    public void setSubjects(List<TeacherSubject> subjects)
    {
        this.subjects = subjects;
    }

    public void setAddSlotVisible(boolean addSlotVisible)
    {
        this.addSlotVisible = addSlotVisible;
    }

    public void removeSelectedItem()
    {
        subjects.remove(removePosition);
        removePosition = -1;
        dataChanged = true;
        notifyDataSetChanged();
    }

    public void setRemovePosition(int pos)
    {
        removePosition = pos;
        notifyDataSetChanged();
    }

    public void setSuppressPlaceholder(boolean suppress)
    {
        suppressPlaceholder = suppress;
    }

    public List<TeacherSubject> getSubjects()
    {
        return subjects;
    }

    public boolean isAddSlotVisible()
    {
        return addSlotVisible;
    }

    public boolean isDataChanged()
    {
        return dataChanged;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = LayoutInflater.from(context)
            .inflate(R.layout.tabeditview_item, null);

        itemTextView = (TextView) view.findViewById(R.id.text_item);
        TeacherSubject item = getSubject(position);
        itemTextView.setText(item.getSubjectName());

        // The checks run in order and later ones override earlier ones: the current subject is
        // selected and disabled, but the drop, hidden-add-slot and removal checks can still blank
        // it or re-enable it.
        if (item.getSubjectId() == currentSubject.getSubjectId())
        {
            itemTextView.setSelected(true);
            itemTextView.setEnabled(false);
            currentPosition = position;
        }

        if (item.teacher_subject_id == 5000 || item.teacher_subject_id == 100)
        {
            itemTextView.setEnabled(false);
        }

        if (dropPending && position == dropPosition && !suppressPlaceholder)
        {
            itemTextView.setText("");
            itemTextView.setSelected(true);
            itemTextView.setEnabled(true);
            dropPending = false;
        }

        // With the add slot hidden, the final row becomes an empty, selected, enabled cell.
        if (!addSlotVisible && position == subjects.size() - 1)
        {
            itemTextView.setText("");
            itemTextView.setSelected(true);
            itemTextView.setEnabled(true);
        }

        if (removePosition == position)
        {
            itemTextView.setText("");
        }
        return view;
    }

    @Override
    public int getCount()
    {
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getSubject(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
