/*
 * Feeds a ViewPager with the root views of fragments rather than with the fragments themselves, so
 * each view is the page key. instantiateItem adds any fragment not yet in the FragmentManager and
 * runs the transaction at once so its view exists, then attaches that view to the pager container.
 * isViewFromObject and getItemPosition compare against fragment views, and setFragments swaps the
 * list and refreshes.
 */
package com.lorrorex.courser.adapter.shared;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CommonFragmentPagerAdapter extends PagerAdapter {

	private FragmentManager fragmentManager;
	private List<Fragment> fragments;
	
	public CommonFragmentPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
		this.fragmentManager = manager;
		this.fragments = fragments;
	}
	
	public void setFragments(List<Fragment> fragments) {
		this.fragments = fragments;
		notifyDataSetChanged();
	}
	
	public Fragment getFragment(int index) {
        // Negative indexes are not guarded.
        return fragments == null || index >= fragments.size() ? null : fragments.get(index);
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; the fragment stays added, so a later instantiateItem
		// reattaches the same view.
		if (object instanceof View) {
			container.removeView((View) object);
		}
    }

    @Override
    public int getItemPosition(Object object) {
    	if (fragments != null) {
    		for (int i = 0; i < fragments.size(); i++) {
    			// A page whose view no longer belongs to any listed fragment gets POSITION_NONE
    			// and is dropped by the pager.
    			if (fragments.get(i).getView() == object) {
    				return i;
    			}
    		}
    	}
    	return POSITION_NONE;
    }

    @Override
    public int getCount() {
    	return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	View view = null;
    	if (fragments != null && fragments.size() > position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// The tag is the class's simple name, so two fragments of the same class share a
				// tag.
				transaction.add(fragment, fragment.getClass().getSimpleName());
				transaction.commitAllowingStateLoss();
				// Forces the add to run now, so the fragment's view has been created before
				// getView is read below.
				fragmentManager.executePendingTransactions();             
			}
			// The parent check keeps a view that is still attached from being added a second time.
			if (fragment.getView() != null && fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			view = fragment.getView();
		}
        // Null when the position is past the end or the fragment has no view.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
	
}
