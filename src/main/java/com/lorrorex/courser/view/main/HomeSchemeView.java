/*
 * Shows the home entries in a GridView backed by HomeGridAdapter, both set up in onFinishInflate.
 * setEntryItems stores the list, substituting EntryRouter.buildHomeEntries for a null or empty
 * one, and hands it to the adapter. Tapping a cell looks up the item at that position in the
 * stored list, routes it through EntryRouter.openForward and then refreshes the grid.
 */
package com.lorrorex.courser.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lorrorex.courser.adapter.main.HomeGridAdapter;
import com.lorrorex.courser.model.contact.EntryItem;
import com.lorrorex.courser.util.EntryRouter;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class HomeSchemeView extends LinearLayout {

    private GridView gridView;
    private HomeGridAdapter adapter;
    private List<EntryItem> entries;

    public HomeSchemeView(Context context) {
        super(context);
    }

    public HomeSchemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.home_scheme_grid_view);
        adapter = new HomeGridAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that was given to the adapter, so the two
                // stay aligned as long as both are updated only through bindEntries.
                onEntryClicked(entries.get(position));
            }
        });
    }

    private void onEntryClicked(EntryItem entryItem) {
        // Items without a forward target are ignored and do not refresh the grid.
        if (entryItem != null && entryItem.getForward() != null) {
            EntryRouter.openForward(getContext(), entryItem);
            adapter.notifyDataSetChanged();
        }
    }

    private void bindEntries(List<EntryItem> entries) {
        this.entries = entries;
        if (this.entries == null || this.entries.size() == 0) {
            this.entries = EntryRouter.buildHomeEntries(this.entries, getContext());
        }
        adapter.setEntries(this.entries);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setEntryItems(List<EntryItem> entries) {
        bindEntries(entries);
    }
}
