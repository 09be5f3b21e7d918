package com.lorrorex.courser.adapter.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.view.main.HomeGridItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

    private List<EntryItem> entries;
    private Context context;

    public HomeGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null when no list is set or the position is at or past the end of the list.
     */
    public EntryItem getEntry(int position) {
        if (entries != null && entries.size() > position) {
            return entries.get(position);
        }
        return null;
    }

    public void setEntries(List<EntryItem> entries) {
        // Both lists go through Gson toJson and then toJsonTree, and the resulting JsonElement values are compared with
        // equals.
        String entryStringA = new Gson().toJson(this.entries);
        String entryStringB = new Gson().toJson(entries);
        JsonElement entryObjectA = new Gson().toJsonTree(entryStringA);
        JsonElement entryObjectB = new Gson().toJsonTree(entryStringB);
        // The list is replaced and the view refreshed when the same list instance is passed again
        // (its contents may have changed), or when the current list's value is non-null and
        // differs from the new one. An equal new list is dropped and the old reference kept.
        if (this.entries == entries || (entryObjectA != null && !entryObjectA.equals(entryObjectB))) {
            this.entries = entries;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryItem entry = getEntry(position);
        // Recycled rows are cast without a check, so every row must be a HomeGridItemView.
        HomeGridItemView view = convertView == null ? (HomeGridItemView) View.inflate(context,
                R.layout.view_home_grid_item_view, null) : (HomeGridItemView) convertView;
        view.setData(entry);
        return view;
    }

}
