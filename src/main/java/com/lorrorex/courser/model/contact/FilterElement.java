/*
 * One selectable value inside a filter section, stored in the filter_element table and linked to
 * its section through the filter_section_id column.
 */
package com.lorrorex.courser.model.contact;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "filter_element")
public class FilterElement {

    @Expose
    @DatabaseField(generatedId = true)
    public int filter_element_id;
    @DatabaseField
    private String element_id;
    @DatabaseField
    private String element_name;
    /**
     * Loaded fully when the element is queried, but without foreignAutoCreate it is not inserted
     * when the element is saved.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ImageInfo element_icon;
    /**
     * Not auto-refreshed, so on a queried element this section object holds only its id.
     */
    @Expose
    @DatabaseField(foreign = true, foreignAutoRefresh = false, columnName = "filter_section_id")
    public FilterSection filterSection;

    /**
     * Not a database field, so selection is never stored.
     */
    public boolean isSelected;

    public String getElementID() {
        return element_id;
    }

    public void setElementId(String elementID) {
        this.element_id = elementID;
    }

    public String getElementName() {
        return element_name;
    }

    public void setElementName(String elementName) {
        this.element_name = elementName;
    }

    public ImageInfo getElementIcon() {
        return element_icon;
    }

    public void setElementIcon(ImageInfo elementIcon) {
        this.element_icon = elementIcon;
    }

    @Override
    public int hashCode() {
        if (element_id == null)
            return 0;
        else
            return element_id.hashCode();
    }

    /**
     * Equal when the element ids match, two nulls counting as a match, and element_name is
     * non-null and equal. hashCode uses only element_id, so equal elements always hash alike. Two
     * distinct elements with null names are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof FilterElement))
            return false;
        FilterElement item = (FilterElement) o;
        boolean sameId = element_id == null ? item.element_id == null : element_id.equals(item.element_id);
        if (sameId && element_name != null && element_name.equals(item.element_name))
            return true;
        return false;
    }

    public void setItemSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
