/*
 * Feeds a grid of text expressions followed by one trailing delete cell, and turns taps on those
 * cells into Handler messages. getCount reserves one extra slot for the delete cell.
 * getItemViewType picks the cell kind by comparing the position with the list size. getView then
 * sends the position to the matching builder, which reuses recycled views through holder tags. A
 * tap on an expression cell sends what = TYPE_EXPRESSION with the cell's text as obj. A tap on the
 * delete cell sends what = TYPE_DELETE with a null obj.
 */
package com.lorrorex.courser.adapter.chatlist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrorex.xshchkt.R;

import java.util.List;

public class ExpressionAdapter2 extends BaseAdapter {

    /**
     * Public message codes that the receiving Handler reads from Message.what; the expression code
     * is 1 and the delete code is 2.
     */
    public final static int TYPE_EXPRESSION = 1;
    public final static int TYPE_DELETE = TYPE_EXPRESSION + 1;

    private List<String> expressions;
    private Context context;
    private Handler handler;
    private LayoutInflater inflater;
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * The adapter view types are the message codes shifted down by one (0 and 1), because each
     * type must lie in 0..getViewTypeCount()-1.
     */
    private static final int ITEM_TYPE_EXPRESSION = TYPE_EXPRESSION - 1;
    private static final int ITEM_TYPE_DELETE = TYPE_DELETE - 1;

    public ExpressionAdapter2(Context context, List<String> expressions, Handler handler) {
        this.context = context;
        this.expressions = expressions;
        this.handler = handler;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    /**
     * The click listener is rebuilt on every bind, so a recycled cell always sends the text of the
     * position it now shows.
     */
    protected View getExpressionView(int position, View convertView) {
        ExpressionHolder holder;
        String expression = expressions.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_gridview_expression, null);
            holder = new ExpressionHolder();
            holder.text = (TextView) convertView.findViewById(R.id.txt_expression);
            convertView.setTag(holder);
        } else {
            holder = (ExpressionHolder) convertView.getTag();
        }

        // A null entry skips binding, so the cell keeps whatever text and listener it had before.
        if (expression != null) {
            holder.text.setText(expression);
            holder.text.setOnClickListener(new ExpressionClickListener(TYPE_EXPRESSION, holder.text.getText().toString()));
        }
        return convertView;
    }

    protected View getDeleteView(View convertView) {
        DeleteHolder holder;
        if (convertView == null) {
            holder = new DeleteHolder();
            convertView = View.inflate(context, R.layout.item_gridview_delete_expression, null);
            holder.view = convertView.findViewById(R.id.delete_expression);
            // The delete listener carries no per-position data, so it is attached once, when the
            // view is first inflated.
            holder.view.setOnClickListener(new ExpressionClickListener(TYPE_DELETE, null));
            convertView.setTag(holder);
        } else {
            holder = (DeleteHolder) convertView.getTag();
        }
        return convertView;
    }

    private class ExpressionClickListener implements View.OnClickListener {

        private int what;
        private String text;

        public ExpressionClickListener(int what, String text) {
            this.what = what;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            // The handler receives the message on its own thread's queue; obj holds the tapped
            // text, or null for delete.
            Message message = new Message();
            message.what = what;
            message.obj = text;
            handler.sendMessage(message);
        }
    }

    public static class ExpressionHolder {
        TextView text;
    }

    public static class DeleteHolder {
        View view;
    }


    @Override
    public int getCount() {
        // A null list still yields a count of 1, so the grid shows only the delete cell.
        return (expressions != null ? expressions.size() : 0) + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 expressions, positions 0 to 2 are expression cells and position 3 is
        // the delete cell.
        return expressions != null && position < expressions.size() ? ITEM_TYPE_EXPRESSION : ITEM_TYPE_DELETE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == ITEM_TYPE_DELETE ? getDeleteView(convertView) : getExpressionView(position, convertView);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
