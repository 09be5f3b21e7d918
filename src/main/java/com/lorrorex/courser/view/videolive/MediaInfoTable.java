/*
 * Builds a two-column name/value table from layout resources, either inflating its own layout or
 * wrapping a given TableLayout. Every add method ends in addRowFromLayout, which inflates a row
 * into the table, fills it through a RowHolder cached in the row's tag, and returns the row so
 * callers can update it later with setValue. createDialog places the root view in an AlertDialog
 * builder.
 */
package com.lorrorex.courser.view.videolive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

@SuppressWarnings("unused")
public class MediaInfoTable {
    /**
     * With the TableLayout constructor, root and table are the same view.
     */
    public ViewGroup root;
    public TableLayout table;
    private Context context;

    public MediaInfoTable(Context context) {
	this(context, R.layout.table_media_info);
    }

    public MediaInfoTable(Context context, int layout) {
	this.context = context;
	// Inflated without a parent; the layout must contain a TableLayout with id table.
	root = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
	table = (TableLayout) root.findViewById(R.id.table);
    }

    public MediaInfoTable(Context context, TableLayout table) {
	this.context = context;
	root = table;
	this.table = table;
    }

    public View addSectionById(int titleId) {
	return addSectionTitle(context.getString(titleId));
    }
    
    public View addRow(int titleId, String value) {
	return addNamedRow(context.getString(titleId), value);
    }

    public View addRowFromLayout(int layoutId, String title, String value) {
	// Inflating with the table as parent but not attached applies the table's layout parameters;
	// addView then attaches it.
	ViewGroup row = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, table, false);
	setNameAndValue(row, title, value);
	table.addView(row);
	return row;
    }

    public View addSectionTitle(String title) {
	// Section titles carry no value, so setValue leaves the value view untouched.
	return addRowFromLayout(R.layout.table_media_info_section, title, null);
    }

    public View addNamedRow(String name, String value) {
	return addRowFromLayout(R.layout.table_media_info_row1, name, value);
    }

    public ViewGroup getRoot() {
	return root;
    }

    private static class RowHolder {
	public TextView nameView;
	public TextView valueView;

	public void setName(String value) {
	    if(nameView != null) {
		nameView.setText(value);
	    }
	}
	
	public void setValue(String value) {
	    if(valueView != null) {
		valueView.setText(value);
	    }
	}
    }

    public RowHolder getHolder(View row) {
	// The row's tag must be unused or hold a RowHolder, since it is cast directly; the view lookup
	// happens once per row.
	RowHolder holder = (RowHolder) row.getTag();
	if (holder == null) {
	    holder = new RowHolder();
	    holder.nameView = (TextView) row.findViewById(R.id.name);
	    // A layout without a name or value view leaves that field null, and the holder's setters
	    // then do nothing.
	    holder.valueView = (TextView) row.findViewById(R.id.value);
	    row.setTag(holder);
	}
	return holder;
    }

    public void setValue(View row, String value) {
	getHolder(row).setValue(value);
    }

    public void setNameAndValue(View row, String name, String value) {
	RowHolder holder = getHolder(row);
	holder.setName(name);
	holder.setValue(value);
    }

    public android.app.AlertDialog.Builder createDialog() {
	android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
	builder.setView(getRoot());
	return builder;
    }

    public View addAltRow(int titleId, String value) {
	return addAltNamedRow(context.getString(titleId), value);
    }

    public View addAltNamedRow(String name, String value) {
	return addRowFromLayout(R.layout.table_media_info_row2, name, value);
    }

}
