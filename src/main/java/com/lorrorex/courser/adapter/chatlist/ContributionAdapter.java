/*
 * Feeds a short gift-ranking list from a List<UserProfile> held in DataAdapter and shows at most
 * the first five users. setData stores the caller's list by reference and notifies, clear empties
 * that same list, and getView binds each row into a ContributionItemView.
 */
package com.lorrorex.courser.adapter.chatlist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.contact.UserProfile;
import com.lorrorex.courser.util.CourserUtils;
import com.lorrorex.courser.view.chat.ContributionItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 礼物排行数据适配器
 */
public class ContributionAdapter extends DataAdapter<List<UserProfile>> {

    // 初始化参数
    public ContributionAdapter(Context context) {
        super(context);
    }

    // 根据id查找出用户在列表中的索引
    private int indexOfUser(UserProfile profile) {
        // Matches when the stored user_id equals the profile's user_id or chat_name, or the stored
        // chat_name equals its chat_name. Empty stored fields never match, and -1 means no match
        // or no data.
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
    private boolean isChatroomTeacher(int teacherId){
        return CourserUtils.containsTeacher(GlobalData.getInstance().getChatroomTeacherList(), teacherId);
    }
    // 获取指定位置的用户信息
    public UserProfile getUser(int position) {
        // Null for positions past the list, or when no list is set.
        return this.data != null && position < this.data.size() ? this.data.get(position) : null;
    }

    // 清除数据
    public void clear() {
        if (this.data != null) {
            // This empties the list that was passed to setData, because the adapter holds that
            // same reference.
            this.data.clear();
        }
        notifyDataSetInvalidated();
    }

    // 重写父类的方法，设置数据以后调用 notifyDataSetChanged
    @Override
    public void setData(List<UserProfile> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    // 获取视图数目，最多显示5个
    @Override
    public int getCount() {
        // Caps the count at five rows: 8 users give 5, 3 users give 3, and no list gives 0.
        return this.data == null ? 0 : this.data.size() > 5 ? 5 : this.data.size();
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
        ContributionItemView contributeView = null;
        // 复用convertView
        if (convertView != null) {
            // Cast without a type check, because every row here is a ContributionItemView.
            contributeView = (ContributionItemView) convertView;
        } else {
            // 没有可复用的view，需要加载
            contributeView = (ContributionItemView) View.inflate(this.context, R.layout.view_chatroom_contributionitemview, null);
            // The white background is set only when a view is first inflated; reused rows keep it.
            contributeView.setBackgroundColor(Color.WHITE);
        }
        // 绑定新的数据
        // 底部位置处理
        contributeView.bind(getUser(position), false, position == getCount() - 1, position);
        // The last-row flag uses the capped count, so with 8 users position 4 is marked last; only
        // the top row hides its divider.
        contributeView.setTopDividerVisibility(position == 0 ? View.GONE : View.VISIBLE);
        return contributeView;
    }
}
