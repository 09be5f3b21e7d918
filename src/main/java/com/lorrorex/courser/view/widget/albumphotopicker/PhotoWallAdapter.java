/*
 * Cells show only bitmaps that are already cached; loading is left to the owner, which finds the
 * path in each image view's tag. toggle keeps photo.selected, selectedIndexes and selectedCount in
 * step. selectedCount can be seeded with setSelectedCount to include picks made elsewhere, so it
 * may exceed the size of selectedIndexes. maxSelectCount starts at 0, at which every new pick is
 * refused, so the owner sets it before the grid is tapped.
 */
package com.lorrorex.courser.view.widget.albumphotopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorrorex.courser.view.widget.SquareImageView;
import com.lorrorex.xshchkt.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grid of photos to pick from. A tap on a cell selects or unselects its photo; handler gets
 * message 0 after each change and message 1 when a pick is refused because selectedCount has
 * reached maxSelectCount. Each cell's image view is tagged with the path it shows (the thumbnail
 * when there is one), and shows a cached bitmap or a placeholder until its owner loads the image.
 */
public class PhotoWallAdapter extends BaseAdapter {
    private final Context context;
    private final List<PhotoItem> photos;
    private final Handler handler;
    /**
     * Positions in this grid, not photos; synchronized on itself so getSelectedIndexes can copy it
     * safely.
     */
    private final Set<Integer> selectedIndexes = new HashSet<Integer>();
    private int maxSelectCount;
    /**
     * May include selections made outside this grid, as seeded by setSelectedCount.
     */
    private int selectedCount;

    public PhotoWallAdapter(Context context, List<PhotoItem> photos, Handler handler) {
        this.context = context;
        this.photos = photos;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(context);
        PhotoItem photo = photos.get(position);
        // The tag matches the path the owner passes to ImageLoader2, thumbnail first.
        String imagePath = TextUtils.isEmpty(photo.thumbnailPath) ? photo.path : photo.thumbnailPath;
        cell.image.setTag(imagePath);
        Bitmap bitmap = ImageLoader2.getInstance().getBitmapFromCache(imagePath);
        // A cached bitmap is cropped to fill the cell; the placeholder is centred inside the cell
        // instead, so it is not stretched.
        if (bitmap != null) {
            cell.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.image.setImageBitmap(bitmap);
        } else {
            cell.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cell.image.setImageResource(R.drawable.pic_default_item);
        }
        cell.check.setImageResource(photo.selected ? R.drawable.photo_album_picker_picture_checkbox_selector
                : R.drawable.checkbox_round_black_nonhook);
        // The listener is set again on every bind, so a reused cell toggles the position it shows
        // now.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(position);
            }
        });
        return cell;
    }

    private void toggle(int position) {
        PhotoItem photo = photos.get(position);
        // Only new picks are refused; unselecting always goes through. With a limit of 9 and 9
        // selected, tapping an unselected cell sends message 1 and changes nothing, while tapping
        // a selected one drops the count to 8.
        if (!photo.selected && selectedCount >= maxSelectCount) {
            handler.sendEmptyMessage(1);
            return;
        }
        photo.selected = !photo.selected;
        synchronized (selectedIndexes) {
            if (photo.selected) {
                selectedIndexes.add(position);
                selectedCount++;
            } else {
                selectedIndexes.remove(position);
                selectedCount--;
            }
        }
        // The grid is redrawn first so the check marks match when the handler reacts to message 0
        // and reads the new count.
        notifyDataSetChanged();
        handler.sendEmptyMessage(0);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * Positions of the selected photos in this grid.
     */
    public Set<Integer> getSelectedIndexes() {
        synchronized (selectedIndexes) {
            // Returns a copy so callers can iterate it without holding the lock.
            return new HashSet<Integer>(selectedIndexes);
        }
    }

    /**
     * Rebuilds the selected positions from the photos' selected flags.
     */
    public void refreshSelectedIndexes() {
        // For use after the selected flags were changed outside the grid; selectedCount is left
        // alone and must be set separately.
        synchronized (selectedIndexes) {
            selectedIndexes.clear();
            for (int i = 0, count = getCount(); i < count; i++) {
                if (photos.get(i).selected) {
                    selectedIndexes.add(i);
                }
            }
        }
    }

    private static class Cell extends FrameLayout {
        final ImageView image;
        final ImageView check;

        Cell(Context context) {
            super(context);
            image = new SquareImageView(context);
            // WRAP_CONTENT height leaves the cell's height to the image view.
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            check = new ImageView(context);
            // 4dp, truncated to whole pixels.
            int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, margin);
            addView(check, params);
        }
    }
}
