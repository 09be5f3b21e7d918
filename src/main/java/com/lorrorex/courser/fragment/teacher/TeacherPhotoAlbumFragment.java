/*
 * Shows a teacher's album photos in a three-column grid, with its height set to fit every row
 * inside a scrolling parent, and loads pages through TeacherMainModel. The teacher comes from
 * GlobalData in onCreate. initViews shows a network error or calls loadAlbumIfNeeded, which only
 * shows loading until the main-data event sets mainDataLoaded. That event refreshes the teacher
 * and requests the first album page when none is loaded. Album results rebuild the URL list and
 * end either the first load or a load-more, and onShown asks for the next page after the first
 * one.
 */
package com.lorrorex.courser.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lorrorex.courser.CourserApplication;
import com.lorrorex.courser.activity.teacher.TeacherPhotoBrowserActivity;
import com.lorrorex.courser.adapter.shared.PhotoAlbumGridAdapter;
import com.lorrorex.courser.bean.LoadTeacherAlbumMoreErrorEvent;
import com.lorrorex.courser.bean.LoadTeacherAlbumMoreEvent;
import com.lorrorex.courser.bean.LoadTeacherMainDataCompletedEvent;
import com.lorrorex.courser.model.GlobalData;
import com.lorrorex.courser.model.TeacherMainModel;
import com.lorrorex.courser.model.base.LoadDataErrorEvent;
import com.lorrorex.courser.model.contact.AlbumPhotoData;
import com.lorrorex.courser.model.contact.AlbumPhotoDataContainer;
import com.lorrorex.courser.model.contact.Teacher;
import com.lorrorex.courser.util.NetworkUtil;
import com.lorrorex.courser.util.ToastUtil.ToastType;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorListener;
import com.lorrorex.courser.view.shared.error.BaseErrorView.ErrorType;
import com.lorrorex.xshchkt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师相册
 *
 * @category Fragment
 */
public class TeacherPhotoAlbumFragment extends
        StickyScrollViewBaseFragment {
    /**
     * 本页面的根View
     */
    private View rootView;

    /**
     * 老师详情
     */
    private Teacher teacher;

    /**
     * 老师ID
     */
    private int teacherId;

    /**
     * 是否正在加载更多
     */
    private boolean loadingMore = false;

    private GridView gridView;

    /**
     * Footer shown only while a load-more request is in flight.
     */
    private View loadingMoreView = null;

    /**
     * True until the first album result arrives; it decides whether a result hides the full-page
     * loading view or the footer.
     */
    private boolean firstLoad = true;

    /**
     * Set by the main-data event; until then loadAlbumIfNeeded only shows the loading state.
     */
    private boolean mainDataLoaded = false;

    private PhotoAlbumGridAdapter photoAdapter;

    /**
     * The list given to the adapter, cleared and refilled by bindAlbumPhotos.
     */
    private List<String> photoUrls = new ArrayList<String>();

    /**
     * Rebuilds the URLs from every photo in the teacher's album container, in order, then resizes
     * the grid. A null teacher or container leaves the grid unchanged. Each entry must have a
     * non-null photo.
     */
    private void bindAlbumPhotos(Teacher teacher) {
        if (teacher != null) {
            AlbumPhotoDataContainer albumPhotoDataContainer = teacher
                    .getAlbumPhotos();
            if (albumPhotoDataContainer != null) {
                List<AlbumPhotoData> dataList = albumPhotoDataContainer.photos;
                photoUrls.clear();
                String url;
                for (int i = 0; i < dataList.size(); i++) {
                    AlbumPhotoData tempAlbumPhotoData = dataList.get(i);
                    url = tempAlbumPhotoData.photo.url;
                    photoUrls.add(url);
                }
                photoAdapter.setData(photoUrls);
                adjustGridHeight(gridView);
            }
        }
    }

    /**
     * 初始化view
     *
     * @param rootView 根View
     */
    private void initViews(View rootView) {
        loadingMoreView = rootView.findViewById(R.id.loadingmore);
        loadingMoreView.setVisibility(View.INVISIBLE);

        gridView = (GridView) rootView.findViewById(R.id.album_gridview);
        // Keeps the grid from taking focus inside its scrolling parent.
        gridView.setFocusable(false);
        gridView.setFocusableInTouchMode(false);

        // Does nothing until album data exists. The photo list and index are handed to the browser
        // through static fields, which must be set before the activity starts.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (teacher != null && teacher.getAlbumPhotos() != null) {
                    Intent intent = new Intent(getActivity(),
                            TeacherPhotoBrowserActivity.class);
                    TeacherPhotoBrowserFragment.photoList = teacher.getAlbumPhotos().photos;
                    TeacherPhotoBrowserFragment.currentPosition = position;
                    intent.putExtra("jumpfromteacherrole", false);
                    startActivity(intent);
                }
            }
        });
        gridView.setAdapter(photoAdapter);
        photoAdapter.setData(photoUrls);

        setupGridSize();
        // With no photos yet, the count is 0 and the grid height becomes 0.
        adjustGridHeight(gridView);

        attachErrorView((ViewGroup) rootView);

        // Retry runs the same load path as the first attempt.
        errorView.setErrorListener(new ErrorListener() {

            @Override
            public void onRetry() {
                loadAlbumIfNeeded();
            }
        });

        if (!NetworkUtil
                .isNetworkAvailable(CourserApplication.getAppContext())) {
            showError(ErrorType.NetworkNotAvailable);
        } else {
            loadAlbumIfNeeded();
        }

        applyContentHeight();
    }

    /**
     * Before main data arrives, it only shows loading. After that, an empty album shows the
     * no-data view, and otherwise it requests the first album page. teacher must be non-null once
     * mainDataLoaded is set.
     */
    private void loadAlbumIfNeeded() {
        if (mainDataLoaded) {
            if (teacher.getTotalAlbumSize() == 0) {
                showNoData();
            } else {
                showError(ErrorType.Loading);
                TeacherMainModel.getInstance().loadTeacherAlbum(
                        teacher.teacher_id);
            }
        } else {
            showError(ErrorType.Loading);
        }
    }

    /**
     * Uses the current teacher's id, so teacher must be non-null; returns the model's latest copy,
     * which may be null.
     */
    private Teacher getTeacherFromModel() {
        return TeacherMainModel.getInstance().getTeacher(teacher.teacher_id);
    }

    private void showNoData() {
        showError(ErrorType.NoData);
    }

    private void setupGridSize() {
        Resources resource = getActivity().getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        int gridSpace = photoAdapter.getVerticalSpace();
        int gridWidth = (metrics.widthPixels - photoAdapter
                .getVerticalSpace() * (4)) / 3;
    }

    private boolean hasMoreAlbum() {
        return TeacherMainModel.getInstance()
                .isHasTeacherAlbumMore(teacherId);
    }

    private void fetchMoreAlbum() {
        TeacherMainModel.getInstance().loadTeacherAlbumMore(teacherId);
    }

    /**
     * Clearing the flag lets the next load-more request start.
     */
    private void hideLoadingMore() {
        loadingMore = false;
        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds one row height plus spacing for every three items, rounding up. For example, 7 photos
     * loop at i = 0, 3 and 6, giving 3 rows; with an item height of 100 and spacing of 10, the
     * grid gets 330 px.
     */
    public void adjustGridHeight(GridView grid) {
        ListAdapter listAdapter = grid.getAdapter();
        if (listAdapter != null) {
            Resources resource = getActivity().getResources();
            DisplayMetrics metrics = resource.getDisplayMetrics();
            int count = listAdapter.getCount();
            int panelHeight = photoAdapter.getItemHeight();
            int gridSpace = photoAdapter.getVerticalSpace();
            int gridWidth = (metrics.widthPixels - photoAdapter
                    .getVerticalSpace() * (4)) / 3;
            int totalHeight = 0;
            // 每行3张图片
            for (int i = 0; i < count; i += 3) {
                totalHeight += panelHeight + gridSpace;
            }

            ViewGroup.LayoutParams params = grid.getLayoutParams();
            params.height = totalHeight;
            grid.setLayoutParams(params);
        }
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
    }

    /**
     * After the first page has loaded, each showing asks for the next page if no request is in
     * flight and the model reports more.
     */
    @Override
    public void onShown() {
        super.onShown();
        if (mainDataLoaded && !firstLoad) {
            if (!loadingMore && canLoadMore()) {
                loadMoreAlbum();
            }
        }

    }

    public boolean canLoadMore() {
        return hasMoreAlbum();
    }

    /**
     * With no network it only shows a toast. The loadingMore flag blocks duplicate requests until
     * a result or an error clears it.
     */
    public void loadMoreAlbum() {
        if (!NetworkUtil
                .isNetworkAvailable(CourserApplication.getAppContext())) {
            showToast(R.string.no_internet_available,
                    ToastType.ERROR);
        } else {
            if (!loadingMore) {
                loadingMore = true;
                fetchMoreAlbum();
                if (loadingMoreView != null) {
                    loadingMoreView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // teacherId stays 0 when no teacher is selected. The adapter is created here because
        // initViews in onCreateView depends on it.
        this.teacher = GlobalData.getInstance().getSelectedTeacher();
        if (teacher != null) {
            teacherId = teacher.teacher_id;
        }
        photoAdapter = new PhotoAlbumGridAdapter(hostActivity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_teacher_photoalbumfragment, null);
        initViews(rootView);
        this.rootView = rootView;
        return rootView;
    }

    public void onEvent(LoadTeacherAlbumMoreErrorEvent event) {
        // Matches the teacher id, as a string, against the event key; shows a toast and clears the
        // load-more state.
        if (event != null && teacher != null
                && String.valueOf(teacher.teacher_id).equals(event.getEventKey())) {
            showToast(
                    R.string.view_shared_errorview_message_loadmore_error,
                    ToastType.ERROR);
            hideLoadingMore();
        }
    }

    public void onEvent(LoadTeacherAlbumMoreEvent event) {
        // The first result hides the full-page loading view, and later results hide the footer.
        // teacher is then replaced by the model's copy, which can be null, in which case nothing
        // is bound.
        if (event != null && teacherId == event.teacherId) {
            Teacher latestTeacher = getTeacherFromModel();
            if (firstLoad) {
                firstLoad = false;
                hideError();
            } else {
                hideLoadingMore();
            }

            this.teacher = latestTeacher;
            bindAlbumPhotos(teacher);
        }
    }

    public void onEvent(LoadTeacherMainDataCompletedEvent event) {
        // Keeps the old teacher when the model returns null. An album with no photos shows
        // no-data; when photos exist but none are loaded yet, firstLoad is reset and the first
        // page is requested.
        if (event != null && teacherId == event.teacherId) {
            mainDataLoaded = true;
            hideError();
            Teacher latestTeacher = getTeacherFromModel();
            if (latestTeacher != null) {
                teacher = latestTeacher;
            }
            if (latestTeacher != null) {
                if (latestTeacher.getTotalAlbumSize() == 0) {
                    showNoData();
                } else {
                    if (latestTeacher.getCurrentAlbumSize() == 0) {
                        firstLoad = true;
                        loadAlbumIfNeeded();
                    }
                }

            }
        }
    }

    public void onEvent(LoadDataErrorEvent event) {
        // A main-data load error for this teacher shows the network error view.
        if (event != null && teacher != null
                && String.valueOf(teacher.teacher_id).equals(event.getEventKey())) {
            showError(ErrorType.NetworkNotAvailable);
        }
    }
}
