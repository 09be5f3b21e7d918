package com.lorrorex.courser;

import com.lorrorex.xshchkt.R;

/**
 * The styleable arrays that the app's custom views pass to obtainStyledAttributes. The views
 * read them by literal index; res/values/attrs.xml names each attribute so that aapt's sort
 * keeps those indices.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class Styleable {

        public static final int[] ShimmerView = R.styleable.ShimmerView;
        public static final int[] PageTitleBar = R.styleable.PageTitleBar;
        public static final int[] TabBar = R.styleable.TabBar;
        public static final int[] MenuItemView = R.styleable.MenuItemView;
        public static final int[] CustomAutoFitGridView = R.styleable.CustomAutoFitGridView;
        public static final int[] TwoTextViewUserWithArrow = R.styleable.TwoTextViewUserWithArrow;
        public static final int[] CustomListView = R.styleable.CustomListView;
        public static final int[] ExpandableTextView = R.styleable.ExpandableTextView;

        private Styleable() {
        }
    }
}
