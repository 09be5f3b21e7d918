/*
 * Shows a fixed set of photo URLs in an AddPhotoAlbumView through a DeletablePhotoAlbumAdapter.
 * photoUrls is the list handed to the adapter and preview: a click opens a preview at the clicked
 * position, a delete removes that position, and the add button appends the first URL again. After
 * each change onRetry refreshes the album view. The view is also refreshed once, one second after
 * it is built.
 */
package com.lorrorex.courser.fragment.cafe.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.adapter.shared.DeletablePhotoAlbumAdapter;
import com.lorrorex.courser.fragment.shared.BaseFragment;
import com.lorrorex.courser.view.ActivityNavigator;
import com.lorrorex.courser.view.widget.AddPhotoAlbumView;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoAlbumViewFragment extends BaseFragment {
    private View rootView;

    private AddPhotoAlbumView photoAlbumView;
    private DeletablePhotoAlbumAdapter photoAdapter;
    /**
     * Every add and delete changes this list and then refreshes the album view.
     */
    private List<String> photoUrls = new ArrayList<String>();

    private DeletablePhotoAlbumAdapter.OnPhotoActionListener adapterListener = new DeletablePhotoAlbumAdapter.OnPhotoActionListener() {
        @Override
        public void onPhotoClick(int position) {
            ActivityNavigator.openPhotoPreview(getHostActivity(), photoUrls, null, position);
        }

        @Override
        public void onPhotoDelete(int position) {
            // position must be within the list's current size, or remove throws
            // IndexOutOfBoundsException.
            photoUrls.remove(position);
            onRetry();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate so that it exists before onCreateView hands it to the album view; the
        // listener is attached once.
        photoAdapter = new DeletablePhotoAlbumAdapter(hostActivity);
        photoAdapter.setListener(adapterListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_photoalbum_fragment, null);
        initViews(rootView);
        ensureRootView();

        return rootView;
    }

    /**
     * Relies on photoAlbumView, which is assigned only in initViews, so this may run only after
     * onCreateView.
     */
    @Override
    protected void onRetry() {
        photoAlbumView.refresh();
    }

    private void initViews(View rootView) {

        // Filled only when empty, so a recreated view keeps any adds and deletes made since.
        if (photoUrls.isEmpty()) {
            photoUrls.add("http://f.hiphotos.baidu.com/image/w%3D310/sign=5c4d2e566509c93d07f208f6af3cf8bb/9f510fb30f2442a74c6999fdd343ad4bd1130206.jpg");
            photoUrls.add("http://g.hiphotos.baidu.com/image/w%3D310/sign=f43a16384890f60304b09a460913b370/63d0f703918fa0ec7642fe04249759ee3d6ddb36.jpg");
            photoUrls.add("http://h.hiphotos.baidu.com/image/w%3D310/sign=7db1c3e8552c11dfded1b92253266255/d62a6059252dd42a375c05a0013b5bb5c9eab867.jpg");
            photoUrls.add("http://h.hiphotos.baidu.com/image/w%3D310/sign=843606bbd358ccbf1bbcb33b29d9bcd4/8694a4c27d1ed21b391c81ecaf6eddc450da3fe5.jpg");
            photoUrls.add("http://a.hiphotos.baidu.com/image/w%3D310/sign=e0999b89357adab43dd01d42bbd5b36b/54fbb2fb43166d2257ca3d35452309f79152d2d5.jpg");
            photoUrls.add("http://f.hiphotos.baidu.com/image/w%3D310/sign=4d167c79f9f2b211e42e834ffa806511/77c6a7efce1b9d16a0d4806bf1deb48f8c5464ac.jpg");
            photoUrls.add("http://d.hiphotos.baidu.com/image/w%3D310/sign=78350db3a41ea8d38a227205a70b30cf/80cb39dbb6fd52669bd9861ca918972bd50736c3.jpg");
            photoUrls.add("http://g.hiphotos.baidu.com/image/w%3D310/sign=71d043c9a2ec08fa260015a669ef3d4d/c8ea15ce36d3d53930d3e8b53887e950342ab0de.jpg");
        }

        photoAlbumView = (AddPhotoAlbumView) rootView.findViewById(R.id.photoAlbumView);
        photoAdapter.setData(photoUrls);
        photoAlbumView.setAdapter(photoAdapter);
        photoAlbumView.setOnItemActionListener(new AddPhotoAlbumView.OnItemActionListener() {
            @Override
            public void onAddClick() {
                photoUrls.add("http://f.hiphotos.baidu.com/image/w%3D310/sign=5c4d2e566509c93d07f208f6af3cf8bb/9f510fb30f2442a74c6999fdd343ad4bd1130206.jpg");
                onRetry();
            }
        });

        // Posts a refresh to the main handler 1000 ms after setup; it runs regardless of whether
        // the view is still attached.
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
