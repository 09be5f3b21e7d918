/*
 * A RelativeLayout that inflates R.layout.view_shared_tabeditview into itself in every constructor
 * and keeps a reference to the tabeditview_container view found in that layout.
 */
package com.lorrorex.courser.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lorrorex.xshchkt.R;

public class TabEditView extends RelativeLayout {


    private RelativeLayout container;

    public TabEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TabEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabEditView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // With a root and no attachToRoot flag, the layout is attached to this view, which lets
        // the findViewById below find the container.
        LayoutInflater.from(getContext()).inflate(R.layout.view_shared_tabeditview, this);
        // The cast requires the layout's tabeditview_container to be a RelativeLayout; any other
        // type throws ClassCastException during construction.
        container = (RelativeLayout) findViewById(R.id.tabeditview_container);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
