/*
 * Backs a drag-to-reorder grid of subjects on an editing screen, working on the list passed in
 * rather than a copy. Callers move items with moveItem, mark one with setRemovePosition and then
 * delete it with removeMarkedItem, and append with addSubject. Each of these edits sets
 * dataChanged, which isDataChanged reports. getView builds every cell afresh, highlights and
 * disables the current subject, and draws blank selected cells for the drop target after a move,
 * for the last cell when the add item is hidden, and for the cell marked for removal.
 */
package com.lorrorex.courser.adapter.shared;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class SubjectDragAdapter extends BaseAdapter {

	private static final String TAG = "DragAdapter";

	private Context context;

	private List<Subject> subjects;

	private Subject currentSubject;

	private TextView itemTextView;
	
	/**
	 * Target of the most recent move; getView blanks this cell once.
	 */
	private int dropPosition;

	/**
	 * When true, the drop target is not blanked after a move.
	 */
	private boolean dragLocked = false;

	/**
	 * Set by moveItem and cleared by getView after it blanks the drop cell, so the blank shows for
	 * one bind only.
	 */
	private boolean reorderPending = false;

	private boolean dataChanged = false;
	
	boolean addItemVisible = true;

	/**
	 * -1 means no cell is marked.
	 */
	public int removePosition = -1;

	/**
	 * Set as a side effect of getView when the current subject's cell is bound, so it is valid
	 * only after that cell has been drawn.
	 */
	private int currentIndex = 0;

	public SubjectDragAdapter(Context context, List<Subject> subjects,
			Subject currentSubject) {
		this.context = context;
		this.subjects = subjects;
		this.currentSubject = currentSubject;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}

	public Subject getSubject(int position) {
		// Any out-of-range position yields null.
		return subjects != null && subjects.size() > position && position >= 0 ? subjects.get(position) : null;
	}
	
	public void moveItem(int fromPosition, int toPosition) {
		// Negative positions are ignored; a from position past the end yields no subject and no
		// change.
		if (fromPosition < 0 || toPosition < 0) {
			return;
		}
		this.dropPosition = toPosition;
		Subject subject = getSubject(fromPosition);
		if(subject!=null){
			// Insert first, then remove the old copy. In [A,B,C,D], moving 1 to 3 inserts B at 4,
			// giving [A,B,C,D,B], then removes index 1, giving [A,C,D,B]. Moving 3 to 1 inserts D
			// at 1, giving [A,D,B,C,D], then removes index 4, giving [A,D,B,C].
			if (fromPosition < toPosition) {
				subjects.add(toPosition + 1, subject);
				subjects.remove(fromPosition);
			} else {
				subjects.add(toPosition, subject);
				subjects.remove(fromPosition + 1);
			}
			reorderPending = true;
			dataChanged = true;
			notifyDataSetChanged();
		}
	}
	
	public void addSubject(Subject subject) {
		subjects.add(subject);
		dataChanged = true;
		notifyDataSetChanged();
	}
	
	public void setSubjects(List<Subject> subjects) {
		// Neither refreshes the view nor marks the data as changed.
		this.subjects = subjects;
	}
	
	public void setAddItemVisible(boolean visible) {
		addItemVisible = visible;
	}
	
	public void removeMarkedItem() {
		// Call only after setRemovePosition with a valid index; with the default -1,
		// List.remove(int) throws.
		subjects.remove(removePosition);
		removePosition = -1;
		dataChanged = true;
		notifyDataSetChanged();
	}
	
	public void setRemovePosition(int position) {
		this.removePosition = position;
		notifyDataSetChanged();
	}
	
	public void setDragLocked(boolean locked) {
		this.dragLocked = locked;
	}
	
	public List<Subject> getSubjects() {
		return subjects;
	}
	
	public boolean isAddItemVisible() {
		return addItemVisible;
	}
	
	public boolean isDataChanged() {
		return dataChanged;
	}

	@Override
	public int getCount() {
		return subjects == null ? 0 : subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return getSubject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		// The recycled view is ignored and a new cell is inflated each time, so highlight state
		// from earlier binds cannot carry over.
		View tabEditView = LayoutInflater.from(context).inflate(
				R.layout.tabeditview_item, null);
		itemTextView = (TextView) tabEditView.findViewById(R.id.text_item);
		Subject subject = getSubject(position);
		if (subject != null) {
			itemTextView.setText(subject.getSubjectName());
			// currentSubject must be non-null here.
			if(subject.getSubjectId() == currentSubject.getSubjectId()){
				itemTextView.setSelected(true);
				itemTextView.setEnabled(false);
				currentIndex = position;
			}
			if (subject.video_subject_id==100 || subject.video_subject_id==101) {
				itemTextView.setEnabled(false);
			}

			// Blanks the drop cell once per move, unless dragging is locked.
			if(reorderPending && position == dropPosition && !dragLocked){
				itemTextView.setText("");
				itemTextView.setSelected(true);
				itemTextView.setEnabled(true);
				reorderPending = false;
			}
			// With the add item hidden, the last cell is drawn as a blank selected placeholder.
			if (subjects != null && !addItemVisible && position == subjects.size() - 1 && subjects.size() > 0) {
				itemTextView.setText("");
				itemTextView.setSelected(true);
				itemTextView.setEnabled(true);
			}
			
			if (removePosition == position) {
				itemTextView.setText("");
			}
		}
		return tabEditView;
	}

}
