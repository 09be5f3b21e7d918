/*
 * Holds an entry page response: a page style, one activity entry, the main entries, the footer
 * entries and a count, all reached through getters and setters.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class EntryData extends ContractBase {

    private PageStyleItem page_style;

    private EntryItem activity_entries;

    /**
     * Has a getter but no setter, so it only comes from the deserialised response; nothing in this
     * class ties it to entries.size().
     */
    private int entry_count;
    private List<EntryItem> entries;

    private List<EntryItem> footer_entries;

    public PageStyleItem getPageStyleItem() {
        return page_style;
    }

    public void setPageStyleItem(PageStyleItem pageStyleItem) {
        this.page_style = pageStyleItem;
    }

    public EntryItem getActivity_entries() {
        return activity_entries;
    }

    public void setActivity_entries(EntryItem activityEntryItem) {
        this.activity_entries = activityEntryItem;
    }

    public int getEntryCount() {
        return entry_count;
    }

    public List<EntryItem> getEntries() {
        return entries;
    }

    public void setEntries(List<EntryItem> entries) {
        this.entries = entries;
    }

    public List<EntryItem> getFooterEntries() {
        return footer_entries;
    }

    public void setFooterEntries(List<EntryItem> footerEntries) {
        this.footer_entries = footerEntries;
    }
}
