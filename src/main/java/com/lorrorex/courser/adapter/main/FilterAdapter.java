/*
 * Backs a filter list that shows each section as a header row followed by its elements, so a flat
 * row position maps to headers and elements in order. Selection lives in each element's isSelected
 * flag. The select, reset and clear methods change these flags, and buildFilterQuery and
 * buildFilterLabel read them to build a query string and a display label. collectSelected copies
 * the selected elements into a snapshot and syncSelection later makes the flags match that
 * snapshot again, while setSections replaces the data and empties the snapshot.
 */
package com.lorrorex.courser.adapter.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorrorex.courser.model.contact.FilterElement;
import com.lorrorex.courser.model.contact.FilterSection;
import com.lorrorex.courser.view.filter.FilterElementView;
import com.lorrorex.courser.view.filter.FilterSectionView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能描述: 分类筛选的适配器 <br/>
 */
public class FilterAdapter extends BaseAdapter {
    /**
     * Context used to inflate the row layouts in getView.
     */
    private Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    /** 方法描述: 找出元素所在类型 <br/> */
    private FilterSection findSection(FilterElement element) {
        if (sections == null || sections.size() <= 0) {
            return null;
        }
        // Matches by reference, not equals, and returns the first section holding the element, or
        // null if none does; getView uses this to tell whether an element is the first or last of
        // its section.
        FilterSection targetSection = null;
        for (FilterSection section : sections) {
            if (section == null || section.getFilterElements() == null || section.getFilterElements().size() <= 0) {
                continue;
            }
            boolean isInSection = false;
            for (FilterElement checkElement : section.getFilterElements()) {
                if (checkElement == element) {
                    isInSection = true;
                    break;
                }
            }
            if (isInSection) {
                targetSection = section;
                break;
            }
        }
        return targetSection;
    }

    /** 方法描述: 默认选中第一项 <br/> */
    public void selectFirstElements() {
        if (sections == null || sections.size() == 0) {
            return;
        }
        for (FilterSection section : sections) {
            if (section == null || section.getFilterElements() == null || section.getFilterElements().size() <= 0) {
                continue;
            }
            // Within each section the first non-null element is selected and every other one is
            // deselected. The list is not refreshed here, so a notifyDataSetChanged is left to the
            // caller.
            boolean isFirst = true;
            for (FilterElement element : section.getFilterElements()) {
                if (element == null) {
                    continue;
                }
                element.setItemSelected(isFirst);
                if (isFirst) {
                    isFirst = false;
                }
            }
        }
    }

    /** 方法描述: 选中某一项 <br/> */
    public void selectElement(FilterElement targetElement, int index) {
        if (targetElement == null || sections == null || sections.size() == 0) {
            return;
        }
        // index is a flat row position: each section takes its element count plus one header row,
        // and the first section whose running total exceeds index is chosen. With sections of 3
        // and 2 elements the totals are 4 and 7, so index 5 lands in the second section.
        int indexCount = 0;
        FilterSection targetSection = null;
        for (FilterSection section : sections) {
            int count = section != null ? section.getFilterElements() != null ? section.getFilterElements().size() + 1
                    : 0 : 0;
            indexCount += count;
            if (index < indexCount) {
                targetSection = section;
                break;
            }
        }

        // Every element of the section found above is cleared before targetElement is marked,
        // which leaves one selected element in that section; targetElement is marked whichever
        // section it lies in.
        for (FilterElement element : targetSection.getFilterElements()) {
            element.isSelected = false;
        }
        targetElement.isSelected = true;
        notifyDataSetChanged();
    }

    /** 方法描述: 选中类型中的第一项 <br/> */
    public void resetSection(FilterSection section) {
        // Assumes a non-null element list; like selectFirstElements, it does not notify the list
        // of the change.
        if (section != null && section.getFilterElements().size() > 0) {
            for (FilterElement element : section.getFilterElements()) {
                element.isSelected = false;
            }
            section.getFilterElements().get(0).isSelected = true;
        }
    }

    /**
     * Sections in display order; null entries and sections with a null element list take no rows.
     */
    private List<FilterSection> sections;

    public void setSections(List<FilterSection> sections) {
        this.sections = sections;
        // Emptying the snapshot keeps a later syncSelection from applying selections taken from
        // the previous data set.
        selectedElements.clear();
        notifyDataSetChanged();
    }

    /**
     * Snapshot filled by collectSelected and read by syncSelection.
     */
    private List<FilterElement> selectedElements = new ArrayList<FilterElement>();

    public void collectSelected() {
        // After this the snapshot holds the elements flagged selected at call time, in section and
        // element order.
        selectedElements.clear();
        if (sections == null || sections.size() == 0) {
            return;
        }
        for (FilterSection section : sections) {
            if (section == null || section.getFilterElements() == null || section.getFilterElements().size() <= 0) {
                continue;
            }
            for (FilterElement element : section.getFilterElements()) {
                if (element == null) {
                    continue;
                }
                if (element.isSelected) {
                    selectedElements.add(element);
                }
            }
        }
    }

    public void syncSelection() {
        if (sections == null || sections.size() == 0) {
            return;
        }
        boolean needUpdate = false;
        for (FilterSection section : sections) {
            if (section == null || section.getFilterElements() == null || section.getFilterElements().size() <= 0) {
                continue;
            }
            for (FilterElement element : section.getFilterElements()) {
                if (element == null) {
                    continue;
                }
                // contains compares with equals, so membership follows FilterElement's equality
                // rather than identity.
                boolean isSelected = selectedElements.contains(element);
                if ((element.isSelected && !isSelected) || (!element.isSelected && isSelected)) {
                    element.isSelected = isSelected;
                    needUpdate = true;
                }
            }
        }
        // Refreshes only when at least one flag actually changed.
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        if (sections == null || sections.size() == 0) {
            return;
        }
        // Records whether any flag was cleared, so an already empty selection causes no refresh.
        boolean hasData = false;
        for (FilterSection section : sections) {
            if (section == null || section.getFilterElements() == null || section.getFilterElements().size() <= 0) {
                continue;
            }
            for (FilterElement element : section.getFilterElements()) {
                if (element == null) {
                    continue;
                }
                if (element.isSelected) {
                    hasData = true;
                    element.isSelected = false;
                }
            }
        }
        if (hasData) {
            notifyDataSetChanged();
        }
    }

    public String buildFilterQuery() {
        if (sections == null || sections.size() == 0) {
            return null;
        }
        // Each section with a non-empty filter key adds at most one key=id pair, taken from its
        // first selected element that has an ID, and pairs are joined with "&". Selecting ID 3
        // under key grade and ID 7 under key type gives grade=3&type=7. With nothing selected the
        // result is an empty string; null is returned only when there are no sections.
        StringBuffer query = new StringBuffer();
        for (FilterSection section : sections) {
            if (section == null || TextUtils.isEmpty(section.getFilterKey()) || section.getFilterElements() == null
                    || section.getFilterElements().size() <= 0) {
                continue;
            }
            for (FilterElement element : section.getFilterElements()) {
                if (element == null) {
                    continue;
                }
                if (element.isSelected && !TextUtils.isEmpty(element.getElementID())) {
                    if (query.length() > 0) {
                        query.append("&");
                    }
                    query.append(section.getFilterKey()).append("=").append(element.getElementID());
                    break;
                }
            }
        }
        return query.toString();
    }

    public String buildFilterLabel() {
        if (sections == null || sections.size() == 0) {
            return null;
        }
        StringBuffer query = new StringBuffer();
        for (FilterSection section : sections) {
            if (section == null || TextUtils.isEmpty(section.getFilterKey()) || section.getFilterElements() == null
                    || section.getFilterElements().size() <= 0) {
                continue;
            }
            // If the first non-null element of a section is selected, that section adds nothing,
            // so a section left on its first element is left out of the label. Otherwise the name
            // of the first selected element with a non-empty ID is added.
            boolean isFirst = true;
            for (FilterElement element : section.getFilterElements()) {
                if (element == null) {
                    continue;
                }
                if (isFirst && element.isSelected) {
                    break;
                }
                if (isFirst) {
                    isFirst = false;
                }
                if (element.isSelected && !TextUtils.isEmpty(element.getElementID())) {
                    query.append(element.getElementName()).append(" · ");
                    break;
                }
            }
        }
        if (query.length() > 0) {
            // Every name is followed by the three-character separator " · ", so the last three
            // characters are cut: names Math and Video give "Math · Video".
            return query.substring(0, query.length() - 3);
        }
        return query.toString();
    }

    @Override
    public int getCount() {
        if (sections == null || sections.size() <= 0) {
            return 0;
        }
        int count = 0;
        // Each non-null section with an element list adds its size plus one header row; sections
        // of 3 and 2 elements give 7 rows.
        for (FilterSection section : sections) {
            count += section != null ? section.getFilterElements() != null ? section.getFilterElements().size() + 1
                    : 0 : 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (sections == null || sections.size() <= 0) {
            return null;
        }
        // Walks rows in the same order getCount counts them: the section header at its running
        // index, then each element in turn. A position past the end yields null.
        int index = 0;
        for (FilterSection section : sections) {
            if (section == null || section.getFilterElements() == null) {
                continue;
            }
            if (index == position) {
                return section;
            }
            index++;
            if (section != null && section.getFilterElements() != null && section.getFilterElements().size() > 0) {
                for (FilterElement element : section.getFilterElements()) {
                    if (index == position) {
                        return element;
                    }
                    index++;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // 0 marks a section header and 1 an element; -1 is returned when the position maps to no
        // item.
        int viewType = -1;
        if (item != null) {
            if (item instanceof FilterSection) {
                viewType = 0;
            } else if (item instanceof FilterElement) {
                viewType = 1;
            }
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        View view = convertView;
        if (item != null) {
            if (item instanceof FilterSection) {
                FilterSectionView sectionView = null;
                // A recycled view is reused only if it is the matching row class, since headers
                // and elements share one list.
                if (convertView != null && convertView instanceof FilterSectionView) {
                    sectionView = (FilterSectionView) convertView;
                } else {
                    sectionView = (FilterSectionView) View.inflate(context, R.layout.view_filter_filtersectionview,
                            null);
                }
                sectionView.setData((FilterSection) item);
                view = sectionView;
            } else if (item instanceof FilterElement) {

                FilterElementView elementView = null;
                if (convertView != null && convertView instanceof FilterElementView) {
                    elementView = (FilterElementView) convertView;
                } else {
                    elementView = (FilterElementView) View.inflate(context, R.layout.view_filter_filterelementview,
                            null);
                }
                FilterElement element = (FilterElement) item;
                elementView.setData(element);
                // The section lookup sets the line flags: the first element of its section gets
                // the first flag and the last element gets the second. An element found in no
                // section gets neither.
                FilterSection section = findSection(element);

                if (section != null && section.getFilterElements() != null && section.getFilterElements().size() > 0) {
                    elementView.setLineVisibility(section.getFilterElements().get(0) == element,
                            section.getFilterElements().get(section.getFilterElements().size() - 1) == element
                            );
                } else {
                    elementView.setLineVisibility(false,
                            false
                            );
                }

                view = elementView;
            }
        }
        // When the position maps to no item, convertView is returned unchanged, which may be null.
        return view;
    }
}
