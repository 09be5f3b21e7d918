/*
 * Lets the user pick a year, month and day on three vertical wheels, and reports Ok or Cancel to a
 * listener before hiding itself and any dialog given through setParentDialog. initView inflates
 * the layout, wires the two buttons and finds the wheels. initData then fills year labels from
 * 1990 up to five years before the current year, twelve month labels, and the day labels for the
 * first month. When the year or month wheel stops scrolling, the day wheel is rebuilt for the
 * selected year and month and goes back to its first day; a year change also sends the month back
 * to its first item. setDate selects a stored time given in seconds, and getDate turns the
 * selection back into seconds.
 */
package com.lorrorex.courser.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrorex.courser.util.DateUtils;
import com.lorrorex.courser.view.widget.spinnerwheel.AbstractWheel;
import com.lorrorex.courser.view.widget.spinnerwheel.WheelScrollListener;
import com.lorrorex.courser.view.widget.spinnerwheel.WheelVerticalView;
import com.lorrorex.courser.view.widget.spinnerwheel.adapters.WheelTextAdapter;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomDataTimerWheelView extends RelativeLayout {
    private static final int MIN_YEAR = 1990;
    private static final int MONTHS_IN_YEAR = 12;

    private Dialog parentDialog;
    private StringWheelAdapter monthAdapter;
    private StringWheelAdapter dayAdapter;
    private OnPickerResultListener resultListener;
    protected WheelVerticalView yearWheel;
    protected WheelVerticalView monthWheel;
    protected WheelVerticalView dayWheel;
    private List<String> yearItems;
    private List<String> monthItems;
    private List<String> dayItems;
    private int currentYear;


    /**
     * Added to the year and month wheels only. A year change selects the first month and then
     * falls through to the month case, so both cases end by rebuilding the day labels from
     * getDaysInMonth and selecting day index 0. Example: month 2 in a year divisible by 4 gives 29
     * labels, otherwise 28.
     */
    private WheelScrollListener wheelChangedListener = new WheelScrollListener() {
        @Override
        public void onScrollingFinished(AbstractWheel wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
                case R.id.customer_wheel:
                    monthWheel.setCurrentItem(0);
                case R.id.customer_wheel_month:
                    break;
            }

            CustomDataTimerWheelView.this.dayItems = new ArrayList<String>();
            int days = getDaysInMonth(getYear(), getMonth());
            for (int i = 0; i < days; i++) {
                CustomDataTimerWheelView.this.dayItems.add((1 + i) + "日");
            }

            setDayList(dayItems, 0);

        }
    };

    /**
     * Reports Cancel to the result listener, if one is set, then hides the view.
     */
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resultListener != null) {
                resultListener.onPickerResult(CustomDataTimerWheelView.this,
                        CustomeWheelView.WheelResult.Cancel);
            }
            hide();
        }
    };

    /**
     * Shows a list of strings through the holo wheel item layout, putting each string into its
     * wheel_name text view; a null list counts as zero items.
     */
    protected class StringWheelAdapter extends WheelTextAdapter {
        private List<String> items;

        protected StringWheelAdapter(Context context, List<String> items) {
            super(context, R.layout.view_wheel_adapter_holo, 0);
            setItemTextResource(R.id.wheel_name);
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getItemView(int index, View cachedView, ViewGroup parent) {
            View item = super.getItemView(index, cachedView, parent);
            return item;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        /**
         * Replaces the list and notifies the wheel so it redraws with the new items.
         */
        public void setItems(List<String> items) {
            this.items = items;
            notifyDataChanged();
        }
    }


    /**
     * Reports Ok; the listener runs before hide(), so it can read the selection through getDate or
     * the getters.
     */
    private OnClickListener okClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (resultListener != null) {
                resultListener.onPickerResult(CustomDataTimerWheelView.this, CustomeWheelView.WheelResult.Ok);
            }
            hide();
        }
    };

    public CustomDataTimerWheelView(Context context) {
        super(context);
        initView(context);
    }

    public CustomDataTimerWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomDataTimerWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Month is 1-based; any value outside 1 to 12 matches no case and returns 0. Only February
     * consults isLeapYear.
     */
    private int getDaysInMonth(int year, int month) {
        int days = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                days = 30;
                break;
            case 2:
                if (isLeapYear(year)) {
                    days = 29;
                } else {
                    days = 28;
                }
                break;
        }
        return days;
    }


    /**
     * The wheels must be looked up before initData runs, because initData reads them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_custome_data_timer_wheel_view, this);
        findViewById(R.id.customer_wheel_ok_tv).setOnClickListener(okClickListener);
        findViewById(R.id.customer_wheel_cancel_tv).setOnClickListener(cancelClickListener);
        yearWheel = (WheelVerticalView) findViewById(R.id.customer_wheel);
        monthWheel = (WheelVerticalView) findViewById(R.id.customer_wheel_month);
        dayWheel = (WheelVerticalView) findViewById(R.id.customer_wheel_day);
        initData();
    }

    private boolean isLeapYear(int year) {
        // True exactly when year is divisible by 4, since the second clause covers every multiple
        // of 4 that the first clause does not.
        return (year % 400 == 0) || (year % 4 == 0) && (year % 400 != 0);
    }

    /**
     * Year labels carry a 年 suffix that getYear strips again. The initial day list is built for
     * the first month of MIN_YEAR (31 days), matching year index 0 and month index 0 selected
     * below.
     */
    private void initData() {
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        yearItems = new ArrayList<String>();
        for (int i = MIN_YEAR; i <= currentYear - 5; i++) {
            yearItems.add(i + "年");
        }
        monthItems = new ArrayList<String>();
        for (int i = 0; i < MONTHS_IN_YEAR; i++) {
            monthItems.add((1 + i) + "月");
        }
        dayItems = new ArrayList<String>();
        int currentMonthDays = getDaysInMonth(MIN_YEAR, 1);
        for (int i = 0; i < currentMonthDays; i++) {
            dayItems.add((1 + i) + "日");
        }
        yearWheel.setViewAdapter(new StringWheelAdapter(getContext(), yearItems));
        yearWheel.setCurrentItem(0);
        setMonthList(monthItems, 0);
        setDayList(dayItems, 0);
        // Listeners are attached only after the initial selections are made.
        yearWheel.addChangingListener(wheelChangedListener);
        monthWheel.addChangingListener(wheelChangedListener);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * dateTime is in seconds, as given to DateUtils.secondsToDate, and 0 leaves the wheels
     * untouched. The day items are rebuilt for the given year and month before the day is selected.
     */
    public void setDate(long dateTime) {
        if (dateTime != 0) {
            Date date = DateUtils.secondsToDate(dateTime);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            String year = String.valueOf(c.get(Calendar.YEAR));
            // Calendar months are 0-based, so month is used directly as the month wheel index and
            // plus one for getDaysInMonth; day is likewise turned into a 0-based index.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH) - 1;
            // A date whose year is not among the year labels leaves all wheels unchanged.
            if (yearItems.contains(year + "年")) {
                yearWheel.setCurrentItem(yearItems.indexOf(year + "年"));
                monthWheel.setCurrentItem(month);
                dayItems = new ArrayList<String>();
                int days = getDaysInMonth(c.get(Calendar.YEAR), month + 1);
                for (int i = 0; i < days; i++) {
                    dayItems.add((1 + i) + "日");
                }
                setDayList(dayItems, day);
            }
        }
    }

    /**
     * Each call creates a new adapter; monthAdapter keeps only the latest one.
     */
    public void setMonthList(List<String> items, int selectedIndex) {
        this.monthAdapter = new StringWheelAdapter(getContext(), items);
        monthWheel.setViewAdapter(this.monthAdapter);
        monthWheel.setCurrentItem(selectedIndex);
    }

    /**
     * The dialog is dismissed only when one was set and is currently showing.
     */
    public void hide() {
        setVisibility(View.GONE);
        if (parentDialog != null && parentDialog.isShowing()) {
            parentDialog.dismiss();
        }
    }

    public void setDayList(List<String> items, int selectedIndex) {
        this.dayAdapter = new StringWheelAdapter(getContext(), items);
        dayWheel.setViewAdapter(this.dayAdapter);
        dayWheel.setCurrentItem(selectedIndex);
    }

    /**
     * Calendar months are 0-based, hence month - 1. The Calendar starts at the current time and
     * set changes only year, month and day, so the time of day at the moment of the call stays in
     * the result, which is in seconds rather than milliseconds.
     */
    public long getDate() {
        int year = getYear();
        int month = getMonth();
        int day = getDay();
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / 1000;
    }

    public int getDay() {
        return dayWheel.getCurrentItem() + 1;
    }

    public int getMonth() {
        return monthWheel.getCurrentItem() + 1;
    }

    /**
     * Returns the month wheel's 0-based index, unlike getMonth, which adds one.
     */
    public int getSecondCurrentItem() {
        return monthWheel.getCurrentItem();
    }

    /**
     * Parses the selected year label after removing its 年 suffix; for example, index 0 gives 1990.
     */
    public int getYear() {
        return Integer.parseInt(yearItems.get(yearWheel.getCurrentItem()).replaceAll("年", ""));
    }

    public void setDayStringListAdapter(List<String> items) {
        setDayList(items, 0);
    }

    public void setMonthStringListAdapter(List<String> items) {
        setMonthList(items, 0);
    }

    /**
     * Installs an outside adapter on the month wheel without updating monthAdapter, and selects
     * its first item.
     */
    public void setMonthViewAdapter(WheelTextAdapter adapter) {
        monthWheel.setViewAdapter(adapter);
        monthWheel.setCurrentItem(0);
    }

    public void setParentDialog(Dialog dialog) {
        this.parentDialog = dialog;
    }

    public void setWheelListener(OnPickerResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Receives the picker itself together with Ok or Cancel; the picker hides after the call
     * returns.
     */
    public static interface OnPickerResultListener {
        public void onPickerResult(CustomDataTimerWheelView picker, CustomeWheelView.WheelResult result);
    }

}
