/*
 * setPhotoItem stores the photo in the fragment's arguments. onCreateView reads it back, builds a
 * full-size ImageView and loads the photo file itself, not its thumbnail, through ImageLoader2.
 * The bitmap is shown only if the view is still tagged with the path that was loaded.
 */
package com.lorrorex.courser.view.widget.albumphotopicker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the photo browser: the photo, fitted to the screen.
 */
public class PhotoBrowserChildFragment extends Fragment {
    private static final String ARG_PHOTO = "photo";

    /**
     * Kept in the arguments, so a page rebuilt by the pager still has its photo.
     */
    public void setPhotoItem(PhotoItem photoItem) {
        Bundle args = new Bundle();
        // PhotoItem is Serializable, which lets it go into the Bundle; setArguments must run
        // before the fragment is added.
        args.putSerializable(ARG_PHOTO, photoItem);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // With no arguments or no path the page stays an empty image view.
        PhotoItem photo = getArguments() == null ? null : (PhotoItem) getArguments().getSerializable(ARG_PHOTO);
        if (photo != null && photo.path != null) {
            // Tagged before the load starts because a cached bitmap is delivered synchronously.
            imageView.setTag(photo.path);
            ImageLoader2.getInstance().loadImage(imageView, photo.path, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
                    // params[0] is the loaded path, so this only checks that the view still
                    // belongs to that photo.
                    if (bitmap != null && params[0].equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        }
        return imageView;
    }
}
