/*
 * Shows a fixed set of image URLs in an auto-fit grid and opens a photo preview when a cell is
 * tapped. onCreate makes the adapter and registers the click listener. onCreateView inflates the
 * layout and calls initViews, which fills imageUrls, passes it to the adapter and binds the
 * adapter to the grid. A task posted from initViews later calls onRetry, which asks the grid to
 * refresh.
 */
package com.lorrorex.courser.fragment.cafe.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.PhotoAlbumAdapter;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.CustomAutoFitGridView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Test screen for an auto-fit grid of eight fixed image URLs. Tapping a cell opens a preview at
 * that position.
 */
public class CustomGridViewFragment extends BaseFragment {
    private View rootView;

    private CustomAutoFitGridView gridView;
    PhotoAlbumAdapter gridAdapter;
    /**
     * Holds eight URLs after each initViews call, and the same list object goes to both the
     * adapter and the preview screen.
     */
    private List<String> imageUrls = new ArrayList<String>();

    /**
     * Created along with the fragment, so it already exists when onCreate registers it on the
     * adapter.
     */
    PhotoAlbumAdapter.OnPhotoClickListener gridListener = new PhotoAlbumAdapter.OnPhotoClickListener() {
        @Override
        public void onPhotoClick(int position) {
            // position indexes imageUrls, which is the list handed to the adapter in the same
            // order.
            ActivityNavigator.openPhotoPreview(getHostActivity(), imageUrls, null, position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate so initViews can bind it to the grid in onCreateView.
        gridAdapter = new PhotoAlbumAdapter(hostActivity);
        gridAdapter.setListener(gridListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_custom_gridview_fragment, null);
        initViews(rootView);
        ensureRootView();

        return rootView;
    }

    /**
     * Needs gridView, which initViews sets, so this must only run after onCreateView.
     */
    @Override
    protected void onRetry() {
        gridView.refresh();
    }

    private void initViews(View rootView) {
        // Clearing first keeps the list at eight entries when the view is rebuilt; without it a
        // second onCreateView would leave sixteen.
        imageUrls.clear();
        imageUrls.add("http://f.hiphotos.baidu.com/image/w%3D310/sign=5c4d2e566509c93d07f208f6af3cf8bb/9f510fb30f2442a74c6999fdd343ad4bd1130206.jpg");
        imageUrls.add("http://g.hiphotos.baidu.com/image/w%3D310/sign=f43a16384890f60304b09a460913b370/63d0f703918fa0ec7642fe04249759ee3d6ddb36.jpg");
        imageUrls.add("http://h.hiphotos.baidu.com/image/w%3D310/sign=7db1c3e8552c11dfded1b92253266255/d62a6059252dd42a375c05a0013b5bb5c9eab867.jpg");
        imageUrls.add("http://h.hiphotos.baidu.com/image/w%3D310/sign=843606bbd358ccbf1bbcb33b29d9bcd4/8694a4c27d1ed21b391c81ecaf6eddc450da3fe5.jpg");
        imageUrls.add("http://a.hiphotos.baidu.com/image/w%3D310/sign=e0999b89357adab43dd01d42bbd5b36b/54fbb2fb43166d2257ca3d35452309f79152d2d5.jpg");
        imageUrls.add("http://f.hiphotos.baidu.com/image/w%3D310/sign=4d167c79f9f2b211e42e834ffa806511/77c6a7efce1b9d16a0d4806bf1deb48f8c5464ac.jpg");
        imageUrls.add("http://d.hiphotos.baidu.com/image/w%3D310/sign=78350db3a41ea8d38a227205a70b30cf/80cb39dbb6fd52669bd9861ca918972bd50736c3.jpg");
        imageUrls.add("http://g.hiphotos.baidu.com/image/w%3D310/sign=71d043c9a2ec08fa260015a669ef3d4d/c8ea15ce36d3d53930d3e8b53887e950342ab0de.jpg");

        // Looked up in the newly inflated root, so each view rebuild binds the adapter to the new
        // grid.
        gridView = (CustomAutoFitGridView) rootView.findViewById(R.id.customGridView);
        gridAdapter.setData(imageUrls);
        gridView.setAdapter(gridAdapter);

        // Refreshes the grid once, 1000 ms after the view is built, on the main handler.
        CourserApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                onRetry();
            }
        }, 1000);

    }

    private void ensureRootView() {
        if (rootView == null) {

        }
    }



}
