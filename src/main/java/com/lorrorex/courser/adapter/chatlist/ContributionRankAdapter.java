/*
 * Builds one list from two sources: gift-ranking entries from a GiftRankUserData come first,
 * followed by the adapter's own list of other users (fans). getUser maps each list position to the
 * right source. The fans list keeps chat-room teachers at its front: addUser inserts new profiles
 * around the teacher boundary or replaces existing ones in place, and every add, role update or
 * setData re-sorts it with teacherFirst. getView renders the gift part with ContributionItemView
 * and the fans part with FansItemView, drawing a divider where the teacher block ends.
 */
package com.lorrorex.courser.adapter.chatlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.GiftRankUserData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.chat.ContributionItemView;
import com.lorrorex.courser.view.teacher.FansItemView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 礼物排行数据适配器
 */
public class ContributionRankAdapter extends DataAdapter<List<UserProfile>> {

    private GiftRankUserData giftRankData;
    private boolean showTopBadge;

    public ContributionRankAdapter(Context context) {
        super(context);
    }

    // 获取礼物排行用户个数
    private int getGiftCount() {
        // Zero until setGiftRankData supplies data; the size comes from getCurrentSize, not from
        // the fans list.
        return this.giftRankData == null ? 0 : this.giftRankData.getCurrentSize();
    }

    // 根据id查找出用户在列表中的索引
    private int indexOfUser(UserProfile profile) {
        // Matches on equal user_id, on a stored user_id equal to the profile's chat_name, or on
        // equal chat_name; returns -1 when nothing matches.
        if (this.data != null && this.data.size() > 0) {
            for (int i = 0; i < this.data.size(); i++) {
                UserProfile user = this.data.get(i);
                if ((!TextUtils.isEmpty(user.user_id) && user.user_id.equals(profile.user_id))
                        || (!TextUtils.isEmpty(user.user_id) && user.user_id.equals(profile.chat_name))
                        || (!TextUtils.isEmpty(user.chat_name) && user.chat_name.equals(profile.chat_name))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isChatroomTeacher(int teacherId) {
        return CourserUtils.containsTeacher(GlobalData.getInstance().getChatroomTeacherList(), teacherId);
    }

    /**
     * Chat-room teachers before everyone else; the sort is stable, so the others keep their order.
     */
    private final Comparator<UserProfile> teacherFirst = new Comparator<UserProfile>() {
        @Override
        public int compare(UserProfile one, UserProfile another) {
            // Returns 1 when only another is a chat-room teacher, -1 when only one is, and 0
            // otherwise, so teachers sort first; isAdmin is not consulted.
            return (isChatroomTeacher(another.teacher_id) ? 1 : 0) - (isChatroomTeacher(one.teacher_id) ? 1 : 0);
        }
    };

    // 获取场外人员的个数
    private int getFansCount() {
        return this.data == null ? 0 : this.data.size();
    }

    // 第一个不是直播老师的用户的索引
    public int findAdminBoundary() {
        if (this.data != null) {
            for (int i = 0; i < data.size(); i++) {
                UserProfile tempProfile = data.get(i);
                // Stops at the first profile that is not both an admin and a chat-room teacher;
                // returns the size when every profile is one, and -1 when there is no list.
                if (!tempProfile.isAdmin() || !isChatroomTeacher(tempProfile.teacher_id)) {
                    return i;
                }
            }
            return this.data.size();
        }
        return -1;
    }

    public int getFansOffset(int position) {
        // Fixed row height times position; for example, a 60 px height at position 3 gives 180 px.
        return this.context.getResources().getDimensionPixelSize(R.dimen.fans_item_view_height) * position;
    }

    // 设置礼物数据
    public void setGiftRankData(GiftRankUserData giftRankData) {
        this.giftRankData = giftRankData;
        notifyDataSetChanged();
    }

    public void addUser(UserProfile profile) {
        // Null profiles, profiles without a chat_name and role-1 profiles are ignored.
        if (profile == null || profile.chat_name == null || profile.role == 1) {
            return;
        }
        if (this.data == null) {
            this.data = new ArrayList<UserProfile>();
        }
        int index = indexOfUser(profile);
        // A new admin chat-room teacher goes to index 0, and any other new profile goes just after
        // the leading run of such teachers. An existing match is replaced at its current index.
        if (index == -1) {
            // 如果用户是直播老师，显示在第一位
            if (profile.isAdmin() && isChatroomTeacher(profile.teacher_id)) {
                this.data.add(0, profile);
            } else {
                // 如果用户不是直播老师，放到直播老师之后
                int temp = findAdminBoundary();
                if (temp >= 0) {
                    this.data.add(temp, profile);
                } else {
                    this.data.add(0, profile);
                }
            }
        } else {
            this.data.remove(index);
            this.data.add(index, profile);
        }
        // 对data进行排序
        Collections.sort(this.data, teacherFirst);
        notifyDataSetChanged();
    }

    public void updateUserRole(String user, int teacherId, String teacherName, int role) {
        if (!TextUtils.isEmpty(user) && this.data != null) {
            for (int i = 0; i < this.data.size(); i++) {
                UserProfile curProfile = this.data.get(i);
                // The match uses user_id, or chat_name when user_id is empty.
                if (curProfile != null && user.equals(!TextUtils.isEmpty(curProfile.user_id) ? curProfile.user_id : curProfile
                        .chat_name)) {
                    curProfile.role = role;
                    // isAdmin is read after the new role is written; profiles that are not admins
                    // get teacher id 0 and an empty teacher name.
                    if (curProfile.isAdmin()) {
                        curProfile.teacher_id = teacherId;
                        curProfile.teacher_name = teacherName;
                    } else {
                        curProfile.teacher_id = 0;
                        curProfile.teacher_name = "";
                    }
                    Collections.sort(this.data, teacherFirst);
                    notifyDataSetChanged();
                    // Only the first matching profile is updated.
                    break;
                }
            }
        }
    }

    // 重写父类的方法，设置数据以后调用 notifyDataSetChanged
    @Override
    public void setData(List<UserProfile> data) {
        // Sorts the caller's list in place and keeps that reference.
        this.data = data;
        // 对data进行排序
        Collections.sort(this.data, teacherFirst);
        notifyDataSetChanged();
    }

    public void setShowTopBadge(boolean show) {
        showTopBadge = show;
    }

    // 获取指定位置的用户信息
    public UserProfile getUser(int position) {
        // Positions below the gift count read from the gift data, and later ones read from the
        // fans list shifted by that count. With 3 gift users and 4 fans, position 2 is gift entry
        // 2, position 5 is fan 2, and position 7 gives null.
        return position < getGiftCount() ? (giftRankData != null && position < giftRankData.getCurrentSize() ? giftRankData.getUserProfile(position) : null) : (this.data != null && position - getGiftCount() < this.data.size() ? this.data.get(position - getGiftCount()) : null);
    }

    // 清除数据
    public void clear() {
        if (this.data != null) {
            this.data.clear();
        }
        if (this.giftRankData != null) {
            this.giftRankData.clear();
        }
        // The badge flag is reset as well, and the GiftRankUserData object passed to
        // setGiftRankData is itself emptied.
        this.showTopBadge = false;
        notifyDataSetInvalidated();
    }

    public void removeUser(UserProfile user) {
        if (this.data != null) {
            int index = indexOfUser(user);
            if (index != -1) {
                this.data.remove(index);
                // Notifies only when a matching user was actually removed.
                notifyDataSetChanged();
            }
        }
    }

    // 获取视图数目
    @Override
    public int getCount() {
        // All gift entries plus all fans, with no cap.
        return getGiftCount() + getFansCount();
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The instanceof checks below keep a recycled view of the other row kind from being cast
        // to the wrong class.
        if (position < getGiftCount()) {
            // 前面的礼物view
            // 复用convertView
            ContributionItemView contributeView = null;
            if (convertView != null && convertView instanceof ContributionItemView) {
                contributeView = (ContributionItemView) convertView;
            } else {
                // 没有可复用的view，需要加载
                contributeView = (ContributionItemView) View.inflate(this.context, R.layout.view_chatroom_contributionitemview, null);
            }
            // 绑定新的数据
            // 底部位置处理
            contributeView.bind(getUser(position), position == 0, position == getGiftCount() - 1, position);
            return contributeView;
        } else {
            // 后面的场外人员view
            // 复用convertView
            FansItemView fansItemView = null;
            if (convertView != null && convertView instanceof FansItemView) {
                fansItemView = (FansItemView) convertView;
            } else {
                // 没有可复用的view，需要加载
                fansItemView = (FansItemView) View.inflate(this.context, R.layout.view_teacher_fansitemview, null);
            }
            // Index within the fans list; for example, position 5 with 3 gift rows gives fansPos
            // 2.
            int fansPos = position - getGiftCount();
            UserProfile timeProfile = getUser(position);
            boolean showTeacherDivider = false;
            // A teacher divider goes on a fan row that follows a chat-room teacher when it is not
            // one itself; while live, the row's user must also be a teacher. With fans [T1, T2, U]
            // and nothing live, U at fansPos 2 shows it.
            if (fansPos > 0 && isChatroomTeacher(getUser(position - 1).teacher_id) && !isChatroomTeacher(timeProfile.teacher_id)) {
                if (!GlobalData.getInstance().isLiving()) {
                    showTeacherDivider = true;
                } else if (timeProfile.isTeacher()) {
                    showTeacherDivider = true;
                }
            }
            // The first and last flags are relative to the fans list, and showTopBadge is passed
            // to every fan row.
            fansItemView.setData(timeProfile, fansPos == 0, fansPos == getFansCount() - 1, showTeacherDivider, showTopBadge);
            return fansItemView;
        }
    }
}
