/*
 * Describes one entry on a page, stored in the entry_info table through ORMLite, with a type, a
 * forward target, two icons and share details. Saving an item also creates its two icon rows, and
 * loading it refreshes them. Equality and hashing go by the entry name and the entry icon's url
 * only, so items that differ in type, forward or share details still compare equal.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "entry_info")
public class EntryItem {

    public static final int ENTRY_TYPE_DEFAULT = 0;

    public static final int ENTRY_TYPE_FOOTER = 1;

    public static final int ENTRY_TYPE_ACTIVITY = 2;

    /**
     * Not a database field, so it is never stored and is false on items loaded from the table.
     */
    private boolean hasNew;

    /**
     * The database assigns this when the row is created.
     */
    @Expose
    @DatabaseField(generatedId = true)
    public int entry_id;
    @DatabaseField
    private String entry_name;
    @DatabaseField
    private String forward;
    @DatabaseField
    private int type; //0 :普通入口 ;1 : 尾部跳转;2 : 活动入口

    /**
     * foreignAutoCreate inserts the icon row when the item is saved, and foreignAutoRefresh loads
     * the full icon when the item is queried.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ImageInfo highlight_icon;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ImageInfo entry_icon;

    @DatabaseField
    private String share_icon;

    @DatabaseField
    private String share_title;
    @DatabaseField
    private String share_desc;
    @DatabaseField
    private boolean share_display;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ImageInfo getHighlightIcon() {
        return highlight_icon;
    }

    public void setHighlightIcon(ImageInfo highlightIcon) {
        this.highlight_icon = highlightIcon;
    }

    public ImageInfo getEntryIcon() {
        return entry_icon;
    }

    public void setEntryIcon(ImageInfo entryIcon) {
        this.entry_icon = entryIcon;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getEntryName() {
        return entry_name;
    }

    public void setEntryName(String entryName) {
        this.entry_name = entryName;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    public String getShare_icon() {
        return share_icon;
    }

    public void setShare_icon(String share_icon) {
        this.share_icon = share_icon;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public void setShare_desc(String share_desc) {
        this.share_desc = share_desc;
    }

    public boolean isShare_display() {
        return share_display;
    }

    public void setShare_display(boolean share) {
        this.share_display = share;
    }

    /**
     * Based on entry_name alone, which keeps it consistent with equals, since equal items always
     * share a name.
     */
    @Override
    public int hashCode() {
        if (entry_name == null)
            return 0;
        else
            return entry_name.hashCode();
    }


    /**
     * The other item needs a non-empty entry name equal to this one's. Then two null entry icons
     * match, a single null does not, and two icons match when their url values are equal. Two
     * items named "Home" with icons of the same url are equal even if their forward targets
     * differ, while two distinct items with null names never are.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof EntryItem))
            return false;
        EntryItem item = (EntryItem) o;
        if (item.getEntryName() == null || item.getEntryName().length() <= 0 || !item.getEntryName().equals(this.getEntryName()))
            return false;
        if(getEntryIcon() == null){
            if(item.getEntryIcon() == null)
                return true;
            else
                return false;
        }
        else{
            if(item.getEntryIcon() == null)
                return false;
            else{
                ImageInfo iconA = item.getEntryIcon();
                ImageInfo iconB = getEntryIcon();
                if(!iconB.url.equals(iconA.url))
                    return false;
                return true;
            }
        }
    }

}
