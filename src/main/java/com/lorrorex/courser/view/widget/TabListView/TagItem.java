package com.lorrorex.courser.view.widget.TabListView;

/**
 * One tag of a TagListView: its id, its text and whether it is checked.
 */
public class TagItem {
    int id;
    String title;
    boolean checked;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
