package com.lorrorex.courser.view.widget.albumphotopicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo album: its name and its photos, newest first.
 */
public class AlbumBean {
    public String name;
    public List<PhotoItem> photos = new ArrayList<PhotoItem>();
}
