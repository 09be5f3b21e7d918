/*
 * Shows four onboarding pages in a CustomViewPager with an IconPageIndicator of dots. buildPages
 * inflates each page from one of three layouts and fills its title and description images. Only
 * the last page shows a start button. onCreate wires the adapter, the indicator and a page
 * listener, and on every selection updatePageIndicator swaps the dot drawables so the selected dot
 * stands out. Tapping start opens the main screen, clears the show-welcome setting so
 * SplashActivity goes straight to the main screen next time, and finishes.
 */
package com.lorrorex.courser.activity.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorex.courser.activity.shared.BaseActivity;
import com.lorrorex.courser.adapter.shared.ViewPagerAdapter;
import com.lorrorex.courser.guide.SettingsPrefs;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.CustomViewPager;
import com.lorrorex.courser.view.widget.viewpagerindicator.IconPageIndicator;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	private CustomViewPager viewPager;
	private IconPageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		viewPager = (CustomViewPager) findViewById(R.id.welcome_viewpager);
		indicator = (IconPageIndicator) findViewById(R.id.welcome_indicator);
		viewPager.setAdapter(new ViewPagerAdapter(buildPages()));
		indicator.setViewPager(viewPager);
		// The listener is registered on the indicator, which was bound to the pager on the line
		// above.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageSelected(int index) {
				// Visibility is set to visible on every selection, whatever its earlier state.
				indicator.setVisibility(View.VISIBLE);
				updatePageIndicator(index);
			}

		});
		// ViewPager does not report a selection for its first page, so the first dot is marked
		// here by hand.
		updatePageIndicator(0);
	}

	/**
	 * Walks the indicator's icon children and gives the child at selectIndex the selected drawable
	 * and every other ImageView the plain dot. For indices 0 to 3 the nested choice yields
	 * point_selected, and from 4 up it yields point. For example, selecting index 2 of four gives
	 * point_selected at child 2 and point at children 0, 1 and 3. A missing or empty icon layout
	 * returns early, and children that are not ImageViews are skipped.
	 */
	private void updatePageIndicator(int selectIndex) {
		ViewGroup viewGroup = indicator.getIconsLayout();
		if (null == viewGroup || viewGroup.getChildCount() <= 0)
			return;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			if (viewGroup.getChildAt(i) != null && viewGroup.getChildAt(i) instanceof ImageView) {
				((ImageView) viewGroup.getChildAt(i)).setImageResource(i == selectIndex ?
						(i == 0 ? R.drawable.point_selected : i == 1 ? R.drawable.point_selected : i == 2 ? R.drawable.point_selected :
								i == 3 ? R.drawable.point_selected : R.drawable.point) : R.drawable.point);
			}
		}
	}

	private List<View> buildPages() {
		List<View> ret = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// The first page uses its own layout. Pages 2 and 3 share view_welcome_page_1, and page 4
		// uses view_welcome_page_2, which holds the start button. Each page's white background is
		// set in code.
		View page1 = inflater.inflate(R.layout.view_welcome_page, null);
		ImageView imageView1 = (ImageView) page1.findViewById(R.id.page_title_image);
		ImageView desImage1 = (ImageView) page1.findViewById(R.id.page_des_image);
		page1.setBackgroundColor(Color.parseColor("#ffffff"));
		imageView1.setImageResource(R.drawable.first_pic);
		desImage1.setImageResource(R.drawable.first_text);
		ret.add(page1);
		View page2 = inflater.inflate(R.layout.view_welcome_page_1, null);
		page2.setBackgroundColor(Color.parseColor("#ffffff"));
		ImageView imageView2 = (ImageView) page2.findViewById(R.id.page_title_image);
		ImageView desImage2 = (ImageView) page2.findViewById(R.id.page_des_image);
		imageView2.setImageResource(R.drawable.second_pic);
		desImage2.setImageResource(R.drawable.second_text);
		ret.add(page2);
		View page3 = inflater.inflate(R.layout.view_welcome_page_1, null);
		page3.setBackgroundColor(Color.parseColor("#ffffff"));
		ImageView imageView3 = (ImageView) page3.findViewById(R.id.page_title_image);
		ImageView desImage3 = (ImageView) page3.findViewById(R.id.page_des_image);
		imageView3.setImageResource(R.drawable.third_pic);
		desImage3.setImageResource(R.drawable.third_text);
		ret.add(page3);
		View page4 = inflater.inflate(R.layout.view_welcome_page_2, null);
		page4.setBackgroundColor(Color.parseColor("#ffffff"));
		ImageView imageView4 = (ImageView) page4.findViewById(R.id.page_title_image);
		ImageView desImage4 = (ImageView) page4.findViewById(R.id.page_des_image);
		imageView4.setImageResource(R.drawable.fourth_pic);
		desImage4.setImageResource(R.drawable.fourth_text);
		// The start button is made visible here, only on the fourth page.
		page4.findViewById(R.id.page_start).setVisibility(View.VISIBLE);
		page4.findViewById(R.id.page_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main screen is opened before the flag is cleared and the activity finishes.
				// Passing true here differs from the false that SplashActivity passes.
				ActivityNavigator.openMainFirstStart(WelcomeActivity.this, true);
				SettingsPrefs.getInstance(getApplicationContext()).setShowWelcome(false);
				WelcomeActivity.this.finish();
			}
		});
		ret.add(page4);

		return ret;
	}

}
