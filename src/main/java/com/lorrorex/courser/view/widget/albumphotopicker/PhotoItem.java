package com.lorrorex.courser.view.widget.albumphotopicker;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One photo of the picker: its file path, the path of its thumbnail if the system has one, and
 * whether it is selected. Two items are equal when their paths are, so a photo is recognised
 * across albums and screens.
 */
public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;
    public String thumbnailPath;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoItem && TextUtils.equals(path, ((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
