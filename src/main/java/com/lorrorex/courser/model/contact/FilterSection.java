/*
 * A named group of filter elements, stored in the filter_section table. It keeps two element
 * lists: filter_elements, a plain list with no database mapping, and elements, an ORMLite foreign
 * collection of FilterElement rows whose filter_section_id points at this section. Nothing in this
 * class copies one list into the other.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "filter_section")
public class FilterSection {


    @Expose
    @DatabaseField(generatedId = true)
    public int filter_section_id;
    @DatabaseField
    private String filter_key;
    @DatabaseField
    private String filter_name;
    /**
     * Loaded fully when the section is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ImageInfo filter_icon;
    /**
     * Not a database field, so it is null after a section is loaded from the table unless
     * setFilterElements fills it.
     */
    private List<FilterElement> filter_elements;

    /**
     * eager = true fills this collection from the linked filter_element rows when the section is
     * loaded.
     */
    @Expose
    @ForeignCollectionField(eager = true)
    public ForeignCollection<FilterElement> elements;

    public List<FilterElement> getFilterElements() {
        return filter_elements;
    }

    public void setFilterElements(List<FilterElement> filter_elements) {
        this.filter_elements = filter_elements;
    }

    public String getFilterKey() {
        return filter_key;
    }

    public void setFilterKey(String filterKey) {
        this.filter_key = filterKey;
    }

    public String getFilterName() {
        return filter_name;
    }

    public void setFilterName(String filterName) {
        this.filter_name = filterName;
    }

    public ImageInfo getFilterIcon() {
        return filter_icon;
    }

    public void setFilterIcon(ImageInfo filterIcon) {
        this.filter_icon = filterIcon;
    }

    /**
     * Sum of the key and name hashes, each 0 when null, so a section with key "a" and name "b"
     * hashes the same as one with key "b" and name "a".
     */
    @Override
    public int hashCode() {
        return (filter_key != null ? filter_key.hashCode() : 0) + (filter_name != null ? filter_name.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof FilterSection))
            return false;

        FilterSection item = (FilterSection) o;

        // Only the same instance compares equal; the field checks below do not change the result.
        if (this.filter_key != null && this.filter_key.length() != 0
                && this.filter_name != null && this.filter_name.length() != 0
                && filter_key.equals(item.filter_key) && filter_name.equals(item.filter_name)
                && filter_elements != null && item.filter_elements != null
                && filter_elements.size() == item.filter_elements.size()) {
            for (int i = 0; i < filter_elements.size(); i++) {
            }
        }

        return false;
    }
}
