/*
 * getView reuses a Row when convertView is one and fills in the name and count. It resets the
 * cover to the placeholder, then asks ImageLoader2 for the first photo, using its thumbnail when
 * present. The loaded path is stored as the cover's tag, and coverCallback compares the path in
 * the result with that tag. This keeps a late load from overwriting a row that has been reused for
 * another album. The album list is the caller's own object.
 */
package com.lorrorex.courser.view.widget.albumphotopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * Rows of the album list: the album's newest photo, its name and its photo count.
 */
public class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlbumBean> albums;

    private final ImageLoader2.ImageLoadCallback coverCallback = new ImageLoader2.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
            // A recycled row keeps its image if it now shows another album.
            if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    };

    public AlbumListAdapter(Context context, List<AlbumBean> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built in code, so any convertView that is not a Row is discarded and a new row
        // is made.
        Row row = convertView instanceof Row ? (Row) convertView : new Row(context);
        AlbumBean album = albums.get(position);
        // For example, an album named Camera with 12 photos shows as "Camera (12)".
        row.name.setText(album.name + " (" + album.photos.size() + ")");
        row.cover.setImageResource(R.drawable.pic_default_item);
        // Clearing the tag makes a load still pending for the row's previous album fail the tag
        // check when the new album has no photos.
        row.cover.setTag(null);
        if (!album.photos.isEmpty()) {
            PhotoItem photo = album.photos.get(0);
            // Falls back to the file itself when MediaStore had no thumbnail for the photo.
            String path = TextUtils.isEmpty(photo.thumbnailPath) ? photo.path : photo.thumbnailPath;
            row.cover.setTag(path);
            // ImageLoader2 can call back at once from its cache, so the tag has to be set before
            // this call.
            ImageLoader2.getInstance().loadImage(row.cover, path, coverCallback);
        }
        return row;
    }

    private static class Row extends LinearLayout {
        final ImageView cover;
        final TextView name;

        Row(Context context) {
            super(context);
            // This dp truncates instead of rounding: 8 at density 1.33 gives 10, and 64 at density
            // 1.5 gives 96.
            int padding = dp(context, 8);
            setPadding(padding, padding, padding, padding);
            setGravity(Gravity.CENTER_VERTICAL);
            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(cover, new LayoutParams(dp(context, 64), dp(context, 64)));
            name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(0xFF333333);
            name.setPadding(padding * 2, 0, 0, 0);
            // Width 0 with weight 1 gives the name all of the row that the cover leaves.
            addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        private static int dp(Context context, int value) {
            return (int) (value * context.getResources().getDisplayMetrics().density);
        }
    }
}
