/*
 * Stores a page colour scheme as an ORMLite row in page_style_info, with the background image kept
 * in its own table as a foreign record. equals compares only the five colour strings, null-safely,
 * so two styles with different ids or images still count as equal.
 */
package com.lorrorex.courser.model.contact;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**风格配置*/
@DatabaseTable(tableName = "page_style_info")
public class PageStyleItem {
    /**
     * ORMLite assigns this id when the row is created; before that, a new object holds the int
     * default 0.
     */
    @DatabaseField(generatedId = true)
    public int page_style_id;
    @DatabaseField
    public String background_color;
    @DatabaseField
    public String footer_highlight_color;
    @DatabaseField
    public String footer_normal_color;
    @DatabaseField
    public String subject_highlight_color;
    @DatabaseField
    public String subject_normal_color;

    /**
     * On create, foreignAutoCreate inserts the image row if the image has no id yet;
     * foreignAutoRefresh loads the image's fields whenever this style is read.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public ImageInfo user_home_background_image;
    @Override
    public boolean equals(Object obj) {
        // A null or non-PageStyleItem argument goes to Object.equals, which returns false here
        // because obj cannot be this.
        if (obj == null || (!(obj instanceof PageStyleItem)))
            return super.equals(obj);
        PageStyleItem other = (PageStyleItem) obj;
        return (this.background_color == null && other.background_color == null
                || (this.background_color != null && this.background_color.equals(other.background_color)))
                && (this.footer_highlight_color == null && other.footer_highlight_color == null
                || (this.footer_highlight_color != null && this.footer_highlight_color.equals(other.footer_highlight_color)))
                && (this.footer_normal_color == null && other.footer_normal_color == null
                || (this.footer_normal_color != null && this.footer_normal_color.equals(other.footer_normal_color)))
                && (this.subject_highlight_color == null && other.subject_highlight_color == null
                || (this.subject_highlight_color != null && this.subject_highlight_color.equals(other.subject_highlight_color)))
                && (this.subject_normal_color == null && other.subject_normal_color == null
                || (this.subject_normal_color != null && this.subject_normal_color.equals(other.subject_normal_color)));
    }
}
