/*
 * Lists user profiles as NormalFansItemViews from the inherited data list, in one of three modes
 * that decide whether rank, contribution and role controls show. addFan, removeFan and refreshFan
 * edit the list in place, matching entries with equals through indexOfFan, creating the list on
 * first insert and redrawing after each change. setMode, setSelectable and setHighlightIndex only
 * set fields that getView reads when rows are next drawn.
 */
package com.lorrorex.courser.adapter.teacher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.view.teacher.NormalFansItemView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class FansAdapter extends DataAdapter<List<UserProfile>> {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_RANK = 1;
    public static final int MODE_ASSISTANT = 2;

    /**
     * Passed to each row's role title in normal mode, and only while selectable is true.
     */
    private int highlightIndex;

    private int mode = MODE_NORMAL;
    private boolean selectable = false;

    public FansAdapter(Context context) {
        super(context);
    }

    public void setHighlightIndex(int index) {
        this.highlightIndex = index;
    }

    /**
     * A fan equal to one already listed is ignored without a redraw; a new fan goes to the end of
     * the list.
     */
    public void addFan(UserProfile fan) {
        if (data == null) {
            data = new ArrayList<UserProfile>();
            data.add(fan);
            notifyDataSetChanged();
        } else {
            if (indexOfFan(fan) < 0) {
                data.add(fan);
                notifyDataSetChanged();
            }
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Any value other than MODE_RANK or MODE_ASSISTANT falls back to MODE_NORMAL. Neither this nor
     * the other setters notify, so the caller must refresh.
     */
    public void setMode(int mode) {
        if (mode == MODE_RANK) {
            this.mode = MODE_RANK;
        } else if (mode == MODE_ASSISTANT) {
            this.mode = MODE_ASSISTANT;
        } else {
            this.mode = MODE_NORMAL;
        }
    }

    /**
     * A fan absent from the list, or a missing list, leaves everything unchanged and triggers no
     * redraw.
     */
    public void removeFan(UserProfile fan) {
        if (data != null) {
            int index = indexOfFan(fan);
            if (index >= 0) {
                data.remove(index);
                notifyDataSetChanged();
            }
        }
    }

    public UserProfile getFan(int position) {
        return data != null && position < data.size() ?
                data.get(position) : null;
    }

    /**
     * 已存在则原位替换，否则插入到最前面
     */
    public void refreshFan(UserProfile fan) {
        if (data == null) {
            data = new ArrayList<UserProfile>();
            data.add(fan);
            notifyDataSetChanged();
        } else {
            // With an equal fan at index 3, removing and reinserting at 3 keeps its row position
            // while swapping in the new object.
            int index = indexOfFan(fan);
            if (index >= 0) {
                data.remove(index);
                data.add(index, fan);
            } else {
                data.add(0, fan);
            }
            notifyDataSetChanged();
        }
    }

    public int getFanOffset(int position) {
        // Each row is the item height plus the one_line_size dimension; with 80 and 1 px, position
        // 5 sits at 405 px.
        return (context.getResources().getDimensionPixelSize(R.dimen.teacher_normal_fans_item_view_height) +
                context.getResources().getDimensionPixelSize(R.dimen.one_line_size)) * position;
    }

    /**
     * Linear scan with the stored entry's equals, returning the first match's index, or -1 when
     * the fan is absent or no list is held.
     */
    public int indexOfFan(UserProfile fan) {
        if (data != null) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                if (data.get(i).equals(fan)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return getFan(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NormalFansItemView fanView;

        if (convertView != null) {
            fanView = (NormalFansItemView) convertView;
        } else {
            fanView = (NormalFansItemView) View.inflate(context, R.layout.view_teacher_normal_fansitemview, null);
        }

        // The two flags mark the first and last rows, so a one-fan list passes true for both.
        fanView.bindUser(getFan(position), position == 0, getCount() == position + 1);

        // Contribution shows in every mode; rank shows only in rank mode, and a role control only
        // when selectable outside rank mode.
        if (mode == MODE_RANK) {
            fanView.showRank(position);
            fanView.showContribution();
            fanView.hideRoleTitle();
        } else if (mode == MODE_ASSISTANT) {
            fanView.hideRank();
            fanView.showContribution();
            if (selectable) {
                fanView.showAdminRole();
            } else {
                fanView.hideRoleTitle();
            }
        } else {
            fanView.hideRank();
            fanView.showContribution();
            if (selectable) {
                fanView.updateRoleTitle(highlightIndex, selectable);
            } else {
                fanView.hideRoleTitle();
            }
        }

        return fanView;
    }
}
