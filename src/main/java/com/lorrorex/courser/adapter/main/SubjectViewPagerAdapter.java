/*
 * Serves a fixed set of prebuilt page views to a pager and supplies tab titles and icons from the
 * subject at the same index. Page counts follow the views list, so subjects is read at indexes up
 * to the views count.
 */
package com.lorrorex.courser.adapter.main;

import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.imageadapter.RecyclingPagerAdapter;
import com.lorrorex.courser.model.contact.Subject;
import com.lorrorex.courser.view.widget.viewpagerindicator.TabDataProvider;

import java.util.List;

public class SubjectViewPagerAdapter extends RecyclingPagerAdapter implements TabDataProvider {

    private List<View> views;
    private List<Subject> subjects;

    public SubjectViewPagerAdapter(List<View> views, List<Subject> subjects) {
        this.views = views;
        this.subjects = subjects;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return subjects.get(position).video_subject_name;
    }

    @Override
    public int getRealCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public int getTabIconRes(int position) {
        return subjects.get(position).video_subject_image;
    }

    @Override
    public View getPageView(int index, View convertView, ViewGroup parent) {
        // The stored view is returned as is and convertView is ignored, because each page keeps
        // its own view.
        return views.get(index);
    }

    public Subject getSubject(int position) {
        return subjects.get(position);
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();

    }
}
