/*
 * Lists the device's photo albums and opens the photo wall for the one tapped. onCreate
 * initialises the shared AlbumHelper with the application context, reads the album list on the
 * main thread, and only then builds the adapter from that list. A tap starts
 * AlbumPhotoWallActivity with the album's photos and the "jumpfrominternal" flag set, then closes
 * this screen. That flag makes the wall keep the selection held in PhotoPickerConstants instead of
 * resetting it.
 */
package com.lorrorex.courser.activity.albumphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrorex.courser.view.widget.albumphotopicker.AlbumBean;
import com.lorrorex.courser.view.widget.albumphotopicker.AlbumHelper;
import com.lorrorex.courser.view.widget.albumphotopicker.AlbumListAdapter;
import com.lorrorex.xshchkt.R;

import java.io.Serializable;
import java.util.List;

public class AlbumListActivity extends Activity implements View.OnClickListener {
    private AlbumHelper albumHelper;
    private ListView listView;
    private AlbumListAdapter adapter;

    private List<AlbumBean> albums;

    private View backContainer;

    /**
     * Runs synchronously on the UI thread; the resulting list is the one later handed to the
     * adapter and indexed by item clicks.
     */
    private void loadAlbums() {
        albums = albumHelper.getAlbumList(false);
    }

    private void handleIntent(Intent intent) {
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.album_listView);
        // The adapter is built from the albums reference, so loadAlbums must already have run;
        // onCreate keeps that order.
        adapter = new AlbumListAdapter(AlbumListActivity.this, albums);
        listView.setAdapter(adapter);

        backContainer = findViewById(R.id.header_back_container);
        backContainer.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(AlbumListActivity.this, AlbumPhotoWallActivity.class);
                // The album's photo list travels as a Serializable extra, so the list and its
                // PhotoItem elements must be serializable.
                intent.putExtra("photolist", (Serializable) albums.get(position).photos);
                // Tells the photo wall it was reached from this list, so it keeps the current
                // selection rather than clearing it.
                intent.putExtra("jumpfrominternal", true);
                startActivity(intent);
                // Closing here leaves only the photo wall on top, since the wall itself finishes
                // when it opens this list.
                finish();
            }
        });
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back_container:
                exitPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_album_list);

        albumHelper = AlbumHelper.getInstance();
        albumHelper.init(getApplicationContext());

        loadAlbums();

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen here; the default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

}
