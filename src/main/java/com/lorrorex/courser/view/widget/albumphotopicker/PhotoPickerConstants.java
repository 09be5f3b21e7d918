package com.lorrorex.courser.view.widget.albumphotopicker;

import java.util.ArrayList;
import java.util.List;

/**
 * State the picker screens share while one pick is in progress, and the picker's constants.
 */
public final class PhotoPickerConstants {
    /** Event key of the selection posted from the photo browser. */
    public static final String PHOTO_SELECT_TYPE = "PhotoSelect";
    /** Slots of the limit that the browser keeps back from its own count. */
    public static final int RESERVED_COUNT = 0;

    /** Event key the finished selection is posted under, given by the screen that opened the picker. */
    public static String eventKey;
    public static int maxSelectCount = 9;
    /** Photos the opening screen already holds; they use up part of maxSelectCount. */
    public static int preselectedCount;
    public static int selectedCount;
    /** Photos selected so far, over all albums. */
    public static final List<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();

    private PhotoPickerConstants() {
    }
}
