/*
 * Builds a bottom bar of four fixed tabs plus an optional center button, filled from entry data
 * held by EntryCacheHelper. Construction reads the selected index from XML, inflates the layout,
 * loads title colors and then entries. refreshTabs then binds slot i to footerEntries.get(i),
 * falling back to built-in titles and drawables when an entry is unusable. It shows the center
 * button only when the activity entry has a forward target. Tab clicks become a MenuType for
 * TabSelectedListener, while center clicks open a web page or route through EntryRouter. While
 * attached, the bar listens on EventBus: cache-load completion re-reads colors and entries, and
 * post events toggle a count badge.
 */
package com.lorrorex.courser.view.shared;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.activity.webkit.CustomWebViewActivity;
import com.lorrorex.courser.bean.ClearNewPostMessageEvent;
import com.lorrorex.courser.bean.LoadEntryCompletedEvent;
import com.lorrorex.courser.bean.MenuType;
import com.lorrorex.courser.bean.NewPostMessageEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.HomeCoursesModel;
import com.lorrorex.courser.model.base.LoadDataType;
import com.lorrorex.courser.model.contact.EntryData;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.PageStyleItem;
import com.lorrorex.courser.util.EntryCacheHelper;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.courser.util.ImageLoaderHelper;
import com.lorrorex.xshchkt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TabBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Receives the tapped tab's MenuType; type is null when the click came from the center button
     * while activityEntry is null.
     */
    public static interface TabSelectedListener {
        public void onMenuSelected(MenuType type);
    }

    /**
     * These indices are also the positions in footerEntries that bindTab reads for each slot.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_TEACHER = 1;
    private static final int TAB_DISCOVER = 2;
    private static final int TAB_ME = 3;
    /**
     * Set once from the XML attribute; selectHomeTab changes only the drawn state, so a later
     * refreshTabs highlights this index again.
     */
    private int currentTab;
    private View homeTabView;
    private ImageView homeIcon;
    private TextView homeTitle;
    private View teacherTabView;
    private ImageView teacherIcon;
    private TextView teacherTitle;
    private View discoverTabView;
    private ImageView discoverIcon;
    private TextView discoverTitle;
    private View meTabView;
    private ImageView meIcon;
    private TextView meTitle;
    private TabSelectedListener tabSelectedListener;
    private View mainTabView;
    private ImageView mainIcon;
    private View mainTabSpacer;
    /**
     * Badge container whose width is chosen by digit count in setNewPostIndicator;
     * newPostIndicatorNum holds its text.
     */
    private View newPostIndicator;
    private TextView newPostIndicatorNum;
    /**
     * Taken from the cache when it has a non-empty list, otherwise filled with four default
     * entries by refreshTabs, so it is non-null after construction.
     */
    private List<EntryItem> footerEntries;
    /**
     * Center-button entry from the cache; stays null when the cache has none, which keeps the
     * center button hidden.
     */
    private EntryItem activityEntry;

    /**
     * Both colors start as resource defaults and are replaced by hex values from the cached page
     * style when present.
     */
    private int selectedColor;

    private int unselectedColor;

    public TabBar(Context context) {
        super(context);
        initViews(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Returns the pressed drawable for the slot equal to currentTab and the normal drawable for
     * the others. For example, with currentTab 2, index 0 gives tab_home_btn_normal and index 2
     * gives tab_discovery_btn_pressed. Any currentTab or index outside 0–3 falls through to the
     * initial value, tab_home_btn_pressed.
     */
    private int iconResFor(int index) {

        int res = R.drawable.tab_home_btn_pressed;
        switch (this.currentTab) {
            case TAB_HOME:
                switch (index) {
                    case TAB_HOME:
                        res = R.drawable.tab_home_btn_pressed;
                        break;
                    case TAB_TEACHER:
                        res = R.drawable.tab_teacher_btn_normal;
                        break;
                    case TAB_DISCOVER:
                        res = R.drawable.tab_discovery_btn_normal;
                        break;
                    case TAB_ME:
                        res = R.drawable.tab_my_btn_normal;
                        break;
                    default:
                        break;
                }
                break;
            case TAB_TEACHER:
                switch (index) {
                    case TAB_HOME:
                        res = R.drawable.tab_home_btn_normal;
                        break;
                    case TAB_TEACHER:
                        res = R.drawable.tab_teacher_btn_pressed;
                        break;
                    case TAB_DISCOVER:
                        res = R.drawable.tab_discovery_btn_normal;
                        break;
                    case TAB_ME:
                        res = R.drawable.tab_my_btn_normal;
                        break;
                    default:
                        break;
                }
                break;
            case TAB_DISCOVER:
                switch (index) {
                    case TAB_HOME:
                        res = R.drawable.tab_home_btn_normal;
                        break;
                    case TAB_TEACHER:
                        res = R.drawable.tab_teacher_btn_normal;
                        break;
                    case TAB_DISCOVER:
                        res = R.drawable.tab_discovery_btn_pressed;
                        break;
                    case TAB_ME:
                        res = R.drawable.tab_my_btn_normal;
                        break;
                    default:
                        break;
                }
                break;
            case TAB_ME:
                switch (index) {
                    case TAB_HOME:
                        res = R.drawable.tab_home_btn_normal;
                        break;
                    case TAB_TEACHER:
                        res = R.drawable.tab_teacher_btn_normal;
                        break;
                    case TAB_DISCOVER:
                        res = R.drawable.tab_discovery_btn_normal;
                        break;
                    case TAB_ME:
                        res = R.drawable.tab_my_btn_pressed;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return res;
    }

    private void initViews(Context context, AttributeSet attrs) {
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TabBar);
        // currentTab defaults to home. A value outside 0–3
        // matches no tab, so every title is drawn in unselectedColor.
        this.currentTab = values.getInt(R.styleable.TabBar_currentTab, TAB_HOME);
        // The TypedArray goes back to the pool here, so every attribute must be read before this
        // call.
        values.recycle();

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly to the bar, so findViewById
        // below searches them.
        mInflater.inflate(R.layout.view_shared_tabbar, this);

        homeTabView = findViewById(R.id.view_shared_tabbar_home);
        homeIcon = (ImageView) findViewById(R.id.view_shared_tabbar_home_icon);
        homeTitle = (TextView) findViewById(R.id.view_shared_tabbar_home_title);
        teacherTabView = findViewById(R.id.view_shared_tabbar_teacher);
        teacherIcon = (ImageView) findViewById(R.id.view_shared_tabbar_teacher_icon);
        teacherTitle = (TextView) findViewById(R.id.view_shared_tabbar_teacher_title);
        discoverTabView = findViewById(R.id.view_shared_tabbar_discover);
        discoverIcon = (ImageView) findViewById(R.id.view_shared_tabbar_discover_icon);
        discoverTitle = (TextView) findViewById(R.id.view_shared_tabbar_discover_title);
        meTabView = findViewById(R.id.view_shared_tabbar_me);
        meIcon = (ImageView) findViewById(R.id.view_shared_tabbar_me_icon);
        meTitle = (TextView) findViewById(R.id.view_shared_tabbar_me_title);

        homeTabView.setOnClickListener(this);
        teacherTabView.setOnClickListener(this);
        discoverTabView.setOnClickListener(this);
        meTabView.setOnClickListener(this);

        mainTabView = findViewById(R.id.view_shared_tabbar_main);
        mainIcon = (ImageView) findViewById(R.id.view_shared_tabbar_main_icon);
        // The icon gets its own listener as well, so a tap that lands on the icon still reaches
        // onClick, which accepts either id for the center button.
        mainTabView.setOnClickListener(this);
        mainIcon.setOnClickListener(this);

        mainTabSpacer = findViewById(R.id.view_shared_tabbar_null);

        newPostIndicator = findViewById(R.id.new_post_message_indicator_container);
        newPostIndicatorNum = (TextView) findViewById(R.id.new_post_message_indicator_num);
        // Colors must load before entries, because loadEntries ends in refreshTabs, which paints
        // titles with selectedColor and unselectedColor.
        loadThemeColors();
        loadEntries();
    }

    /**
     * Only reached from onClick after activityEntry was checked for null; the share title is sent
     * both as the page title and as the banner title.
     */
    private void startShareWebActivity(Context context, String url) {
        Intent intent = new Intent(context, CustomWebViewActivity.class);
        intent.putExtra("BUNDLE_CUSTOM_WEBKIT_TITLE", this.activityEntry.getShare_title());
        intent.putExtra("BUNDLE_CUSTOM_WEBKIT_URL", url);
        intent.putExtra("SHOW_RIGHT_BTN", this.activityEntry.isShare_display());
        intent.putExtra("BUNDLE_BANNER_TITLE", this.activityEntry.getShare_title());
        intent.putExtra("BUNDLE_BANNER_DESCRIPTION", this.activityEntry.getShare_desc());
        intent.putExtra("BUNDLE_BANNER_COVER_URL", this.activityEntry.getShare_icon());
        context.startActivity(intent);
    }

    /**
     * The int argument is a tab index, not a drawable; iconResFor turns it into the fallback
     * image. A URL already in the image loader's memory cache is used at once. One cached on disk
     * is decoded synchronously on the calling thread. Only otherwise does ImageLoaderHelper load
     * it, with that fallback drawable. When imageInfo or its URL is missing, url stays null and
     * the fallback path runs.
     */
    private void loadTabIcon(final ImageView view, final ImageInfo imageInfo, int res) {
        if (view == null) {
            return;
        }
        String url = null;
        if (imageInfo != null) {
            url = imageInfo.url;
            if (!TextUtils.isEmpty(url)) {
                Bitmap bitmap = ImageLoader.getInstance().getMemoryCache()
                        .get(url);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    return;
                } else {
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    if (file != null && file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        view.setImageBitmap(bitmap);
                        return;
                    }
                }
            }
        }
        ImageLoaderHelper.getInstance().displayImage(
                view,
                url,
                iconResFor(res));
    }

    /**
     * Spacer and button are shown or hidden together, so the four tabs close up when there is no
     * valid forward target. The icon uses the same memory-cache, then disk-cache, then loader
     * lookup as loadTabIcon, with pic_default_item as fallback.
     */
    private void updateActivityEntry(EntryItem entry) {
        if (entry == null || TextUtils.isEmpty(entry.getForward())) {
            mainTabSpacer.setVisibility(View.GONE);
            mainTabView.setVisibility(View.GONE);
        } else {
            mainTabSpacer.setVisibility(View.VISIBLE);
            mainTabView.setVisibility(View.VISIBLE);
            String url = null;
            if (entry.getEntryIcon() != null && !TextUtils.isEmpty(entry.getEntryIcon().url)) {
                url = entry.getEntryIcon().url;
                Bitmap bitmap = ImageLoader.getInstance().getMemoryCache()
                        .get(url);
                if (bitmap != null) {
                    mainIcon.setImageBitmap(bitmap);
                    // The early returns skip displayImage, so an icon found in either cache is
                    // never requested again.
                    return;
                } else {
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    if (file != null && file.exists()) {
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        mainIcon.setImageBitmap(bitmap);
                        return;
                    }
                }
            }
            ImageLoaderHelper.getInstance().displayImage(
                    mainIcon,
                    entry.getEntryIcon() == null ? null : entry.getEntryIcon().url,
                    R.drawable.pic_default_item);
        }
    }

    /**
     * An entry is used only when index i exists in the list, is non-null and has a non-empty name.
     * Its title takes the selected or unselected color, and when it has a highlight icon the
     * selected tab shows that and the others show entryIcon. For example, with a cached list of
     * two entries, slots 2 and 3 fall into the else branch. There they get the built-in title and
     * drawable through the matching setXSelected method.
     */
    private void bindTab(List<EntryItem> entries, int i, ImageView iconView, TextView textView) {
        if (entries.size() > i && entries.get(i) != null && !TextUtils.isEmpty(entries.get(i).getEntryName())) {
            textView.setText(entries.get(i).getEntryName());
            textView.setTextColor(currentTab == i ? selectedColor : unselectedColor);
            ImageInfo iconInfo = entries.get(i).getEntryIcon();
            if (entries.get(i).getHighlightIcon() != null) {
                iconInfo = currentTab == i ? entries.get(i).getHighlightIcon() : entries.get(i).getEntryIcon();
            }
            loadTabIcon(iconView, iconInfo, i);
        } else {
            // 如果从服务端拿到的数据不合法的话，则恢复到默认tab，包括图标和名字
            switch (i) {
                case TAB_HOME:
                    textView.setText(R.string.view_shared_tabbar_home_title);
                    this.setHomeSelected(currentTab == TAB_HOME);
                    break;
                case TAB_TEACHER:
                    textView.setText(R.string.view_shared_tabbar_teacher_title);
                    this.setTeacherSelected(currentTab == TAB_TEACHER);
                    break;
                case TAB_DISCOVER:
                    textView.setText(R.string.view_shared_tabbar_discover_title);
                    this.setDiscoverSelected(currentTab == TAB_DISCOVER);
                    break;
                case TAB_ME:
                    textView.setText(R.string.view_shared_tabbar_me_title);
                    this.setMeSelected(currentTab == TAB_ME);
                    break;
                default:
                    break;
            }
        }
    }

    private void setHomeSelected(boolean isSelected) {
        if (isSelected) {
            homeIcon.setImageResource(R.drawable.tab_home_btn_pressed);
            homeTitle.setTextColor(selectedColor);
        } else {
            homeIcon.setImageResource(R.drawable.tab_home_btn_normal);
            homeTitle.setTextColor(unselectedColor);
        }
    }

    /**
     * The badge shows only when both a new post is flagged and num is positive; otherwise it
     * becomes INVISIBLE, keeping its layout space. Width follows the text shown: num 5 gives the
     * one-digit width, 42 the two-digit width, and 150, shown as 99+, the three-digit width.
     */
    private void setNewPostIndicator(boolean hasNewPost, int num) {
        if (hasNewPost && num > 0) {
            newPostIndicator.setVisibility(VISIBLE);
            if (num > 99) {
                newPostIndicatorNum.setText("99+");
            } else {
                newPostIndicatorNum.setText(num + "");
            }
            int oneDigitWidth = getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_indicator_one_digit_width);
            int twoDigitWidth = getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_indicator_two_digit_width);
            int threeDigitWidth = getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_indicator_three_digit_width);
            int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.view_shared_tabbar_indicator_height);
            // This initial value is always overwritten by the branches below, since num is already
            // known to be positive.
            int indicatorWidth = oneDigitWidth;
            if (num < 10) {
                indicatorWidth = oneDigitWidth;
            } else if (num >= 10 && num <= 99) {
                indicatorWidth = twoDigitWidth;
            } else {
                indicatorWidth = threeDigitWidth;
            }
            ViewGroup.LayoutParams params = newPostIndicator.getLayoutParams();
            params.width = indicatorWidth;
            params.height = indicatorHeight;
            newPostIndicator.setLayoutParams(params);
        } else {
            newPostIndicator.setVisibility(INVISIBLE);
        }
    }

    /***
     * 从缓存的页面样式读取标签标题颜色，没有时使用默认颜色
     */
    private void loadThemeColors() {
        // Defaults are set first so every path leaves valid colors. When there is no cached data
        // yet, only a cache load is started and the defaults stay. The LoadEntryCompletedEvent
        // handler runs this method again after a cache load completes.
        selectedColor = getResources().getColor(R.color.view_shared_tab_bar_selected_title_color);
        unselectedColor = getResources().getColor(R.color.view_shared_tab_bar_unselected_title_color);
        EntryData cachedData = EntryCacheHelper.getInstance().getEntryData();
        if (cachedData == null) {
            HomeCoursesModel.getInstance().loadEntryDataFromCache();
        } else if (cachedData.getPageStyleItem() != null) {
            PageStyleItem styleItem = cachedData.getPageStyleItem();
            if (!TextUtils.isEmpty(styleItem.footer_highlight_color)) {
                // The stored value is prefixed with #, so it must be bare hex such as FF6600; an
                // unparsable value makes Color.parseColor throw IllegalArgumentException.
                selectedColor = Color.parseColor("#" + styleItem.footer_highlight_color);
            } else {
                selectedColor = getResources().getColor(R.color.view_shared_tab_bar_selected_title_color);
            }
            if (!TextUtils.isEmpty(styleItem.footer_normal_color)) {
                unselectedColor = Color.parseColor("#" + styleItem.footer_normal_color);
            } else {
                unselectedColor = getResources().getColor(R.color.view_shared_tab_bar_unselected_title_color);
            }
        }
    }

    private void setTeacherSelected(boolean isSelected) {
        if (isSelected) {
            teacherIcon.setImageResource(R.drawable.tab_teacher_btn_pressed);
            teacherTitle.setTextColor(selectedColor);
        } else {
            teacherIcon.setImageResource(R.drawable.tab_teacher_btn_normal);
            teacherTitle.setTextColor(unselectedColor);
        }
    }

    /**
     * Fields are replaced only when the cache holds a non-empty footer list or an activity entry.
     * Otherwise the previous values are kept, so a reload without footer data leaves the earlier
     * tabs in place.
     */
    private void loadEntries() {
        EntryData cacheData = EntryCacheHelper.getInstance().getEntryData();
        if (cacheData != null) {
            if (cacheData.getFooterEntries() != null && cacheData.getFooterEntries().size() > 0) {
                footerEntries = cacheData.getFooterEntries();
            }
            if (cacheData.getActivity_entries() != null) {
                activityEntry = cacheData.getActivity_entries();
            }
        }
        refreshTabs();
    }

    private void setDiscoverSelected(boolean isSelected) {
        if (isSelected) {
            discoverIcon.setImageResource(R.drawable.tab_discovery_btn_pressed);
            discoverTitle.setTextColor(selectedColor);
        } else {
            discoverIcon.setImageResource(R.drawable.tab_discovery_btn_normal);
            discoverTitle.setTextColor(unselectedColor);
        }
    }

    private void refreshTabs() {
        // Guarantees four entries before binding, so bindTab never sees a null list.
        if (footerEntries == null || footerEntries.size() == 0) {
            createDefaultEntries();
        }
        // Colors are preset here, then bindTab sets them again for each slot, from the entry or
        // from the setXSelected fallback.
        homeTitle.setTextColor(currentTab == TAB_HOME ? selectedColor : unselectedColor);
        teacherTitle.setTextColor(currentTab == TAB_TEACHER ? selectedColor : unselectedColor);
        discoverTitle.setTextColor(currentTab == TAB_DISCOVER ? selectedColor : unselectedColor);
        meTitle.setTextColor(currentTab == TAB_ME ? selectedColor : unselectedColor);

        bindTab(footerEntries, 0, homeIcon, homeTitle);
        bindTab(footerEntries, 1, teacherIcon, teacherTitle);
        bindTab(footerEntries, 2, discoverIcon, discoverTitle);
        bindTab(footerEntries, 3, meIcon, meTitle);

        updateActivityEntry(activityEntry);
    }

    private void setMeSelected(boolean isSelected) {
        if (isSelected) {
            meIcon.setImageResource(R.drawable.tab_my_btn_pressed);
            meTitle.setTextColor(selectedColor);
        } else {
            meIcon.setImageResource(R.drawable.tab_my_btn_normal);
            meTitle.setTextColor(unselectedColor);
        }
    }

    /**
     * Default entries carry names and forward URIs but no icons, so loadTabIcon gets a null
     * ImageInfo and each tab shows its iconResFor drawable.
     */
    private void createDefaultEntries() {
        footerEntries = new ArrayList<EntryItem>(4);
        EntryItem item = new EntryItem();
        item.setEntryName(getResources().getString(R.string.view_shared_tabbar_home_title));
        item.setForward("lexuegaokao://home");
        footerEntries.add(item);
        item = new EntryItem();
        item.setEntryName(getResources().getString(R.string.view_shared_tabbar_teacher_title));
        item.setForward("lexuegaokao://teacher");
        footerEntries.add(item);
        item = new EntryItem();
        item.setEntryName(getResources().getString(R.string.view_shared_tabbar_discover_title));
        item.setForward("lexuegaokao://discover");
        footerEntries.add(item);
        item = new EntryItem();
        item.setEntryName(getResources().getString(R.string.view_shared_tabbar_me_title));
        item.setForward("lexuegaokao://me");
        footerEntries.add(item);
    }

    private void resetTabStates() {
        setHomeSelected(false);
        setTeacherSelected(false);
        setDiscoverSelected(false);
        setMeSelected(false);
    }

    /**
     * Redraws only with the built-in drawables, replacing any server icons, and leaves currentTab
     * unchanged.
     */
    public void selectHomeTab() {
        resetTabStates();
        setHomeSelected(true);
    }

    public TabSelectedListener getTabSelectedListener() {
        return tabSelectedListener;
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here is paired with unregister in onDetachedFromWindow, so events reach the
        // bar only while it is attached. The badge is then synced from MainActivity's current
        // state, which it cannot receive as an event.
        EventBus.getDefault().register(this);
        if (MainActivity.instance != null) {
            setNewPostIndicator(MainActivity.instance.hasNewPost(), MainActivity
                    .instance.getNewPostCount());
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.view_shared_tabbar_main
                || view.getId() == R.id.view_shared_tabbar_main_icon)
                && activityEntry != null) {
            if (activityEntry.getForward() != null
                    && (activityEntry.getForward().startsWith("http://")
                    || activityEntry.getForward().startsWith("https://"))) {
                startShareWebActivity(getContext(), activityEntry.getForward());
            } else {
                EntryRouter.openForward(getContext(), activityEntry);
            }
        } else {
            // Tab clicks are dropped when no listener is set. Otherwise the Me tab also records
            // the click in GlobalData before the listener is called.
            if (tabSelectedListener != null) {
                MenuType type = null;
                switch (view.getId()) {
                    case R.id.view_shared_tabbar_home:
                        type = MenuType.Home;
                        break;
                    case R.id.view_shared_tabbar_teacher:
                        type = MenuType.Teacher;
                        break;
                    case R.id.view_shared_tabbar_discover:
                        type = MenuType.Discover;
                        break;
                    case R.id.view_shared_tabbar_me:
                        type = MenuType.Me;
                        GlobalData.getInstance().setClickMe(true);
                        break;
                    default:
                        break;
                }
                tabSelectedListener.onMenuSelected(type);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * With this EventBus, onEvent methods run on the posting thread. This handler and the
     * NewPostMessageEvent one touch views directly, so those events must be posted on the main
     * thread.
     */
    public void onEvent(ClearNewPostMessageEvent event) {
        if (event != null) {
            setNewPostIndicator(false, 0);
        }
    }

    public void onEvent(LoadEntryCompletedEvent event) {
        // Only cache-load completions trigger a reload, and other load types are ignored. The work
        // is posted to the main handler because colors and views are updated there, whatever
        // thread posted the event.
        if (event != null && event.type == LoadDataType.LoadFromCache) {
            CourserApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loadThemeColors();
                    loadEntries();
                }
            });
        }
    }

    public void onEvent(NewPostMessageEvent event) {
        if (event != null) {
            setNewPostIndicator(true, event.getPostNum());
        }
    }

    public void setTabSelectedListener(TabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }
}
