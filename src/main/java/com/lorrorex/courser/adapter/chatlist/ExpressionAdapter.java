/*
 * Shows an emoticon grid as list rows, where each row is a String[] of up to four entries bound to
 * four TextViews. Tapping a slot sends a Message on the supplied Handler, with what set to the
 * slot code 1–4 and obj set to that slot's text, so the receiver learns both the slot and the
 * emoticon.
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

public class ExpressionAdapter extends BaseAdapter {

    /**
     * These codes arrive as Message.what in the click handler.
     */
    public static final int CLICK_SLOT_1 = 1; // listview表情第一个槽
    public static final int CLICK_SLOT_2 = 2; // listview表情第二个槽
    public static final int CLICK_SLOT_3 = 3; // listview表情第三个槽
    public static final int CLICK_SLOT_4 = 4; // listview表情第四个槽
    private Context context;
    private List<String[]> expressionRows;
    private LayoutInflater inflater;
    private Handler clickHandler;


    public ExpressionAdapter(Context context, List<String[]> expressionRows, Handler clickHandler) {
        this.context = context;
        this.expressionRows = expressionRows;
        this.clickHandler = clickHandler;
        // With a null context, no inflater is created.
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getCount() {
        return expressionRows.size();
    }

    @Override
    public Object getItem(int position) {
        return expressionRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Captures the slot code and text at bind time; every bind attaches a new listener, replacing
     * the one left on a reused TextView.
     */
    private class ExpressionClickListener implements View.OnClickListener {
        private int code;
        private String text;

        public ExpressionClickListener(int code, String text) {
            this.code = code;
            this.text = text;
        }

        @Override
        public void onClick(View v) {
            Message message = new Message();
            message.what = code;
            message.obj = text;
            // Delivered through the Handler's queue, on the thread that Handler belongs to.
            clickHandler.sendMessage(message);

        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ExpressionViewHolder holder = null;
        String[] oneRow = expressionRows.get(position);
        if (view == null) {
            view = inflater.inflate(R.layout.item_listview_expression, parent, false);
            // A new view starts with no tag, so a holder is built for it below.
            view.setTag(null);
        }

        // The holder comes from the tag when one is present; otherwise the four TextViews are
        // looked up by id.
        holder = (ExpressionViewHolder) view.getTag();
        if (holder == null) {
            holder = new ExpressionViewHolder();
            holder.firstText = (TextView) view.findViewById(R.id.txt_expression1);
            holder.secondText = (TextView) view.findViewById(R.id.txt_expression2);
            holder.thirdText = (TextView) view.findViewById(R.id.txt_expression3);
            holder.fourthText = (TextView) view.findViewById(R.id.txt_expression4);
        }

        // A null row leaves the views as they were.
        if (oneRow != null) {
            // A null first entry removes slot 1 with GONE, while later slots use INVISIBLE and
            // keep their space.
            if (oneRow[0] != null) {
                holder.firstText.setVisibility(View.VISIBLE);
                holder.firstText.setText(oneRow[0]);
                holder.firstText.setOnClickListener(new ExpressionClickListener(CLICK_SLOT_1, holder.firstText.getText().toString()));
            } else {
                holder.firstText.setVisibility(View.GONE);
            }
            if (oneRow.length > 1) {
                // A non-null second entry first makes slots 2–4 visible, and the checks below then
                // hide the slots the row does not fill. A row of length 3 shows slots 1–3 and
                // leaves slot 4 INVISIBLE.
                if (oneRow[1] != null) {
                    holder.secondText.setVisibility(View.VISIBLE);
                    holder.thirdText.setVisibility(View.VISIBLE);
                    holder.fourthText.setVisibility(View.VISIBLE);

                    holder.secondText.setText(oneRow[1]);
                    // The selector background is applied only to slots 2–4; slot 1 keeps its
                    // layout background.
                    holder.secondText.setBackgroundResource(R.drawable.expression_selector);
                    holder.secondText.setOnClickListener(new ExpressionClickListener(CLICK_SLOT_2, holder.secondText.getText().toString()));
                } else {
                    holder.secondText.setVisibility(View.INVISIBLE);
                }
                if (oneRow.length > 2) {
                    holder.thirdText.setVisibility(View.VISIBLE);
                    holder.fourthText.setVisibility(View.VISIBLE);

                    holder.thirdText.setText(oneRow[2]);
                    holder.thirdText.setBackgroundResource(R.drawable.expression_selector);
                    holder.thirdText.setOnClickListener(new ExpressionClickListener(CLICK_SLOT_3, holder.thirdText.getText().toString()));

                    if (oneRow.length > 3) {
                        holder.fourthText.setVisibility(View.VISIBLE);

                        holder.fourthText.setText(oneRow[3]);
                        holder.fourthText.setBackgroundResource(R.drawable.expression_selector);
                        holder.fourthText.setOnClickListener(new ExpressionClickListener(CLICK_SLOT_4, holder.fourthText.getText().toString()));
                    } else {
                        holder.fourthText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.thirdText.setVisibility(View.INVISIBLE);
                    holder.fourthText.setVisibility(View.INVISIBLE);
                }

            } else {
                // A one-entry row keeps only the first slot showing.
                holder.secondText.setVisibility(View.INVISIBLE);
                holder.thirdText.setVisibility(View.INVISIBLE);
                holder.fourthText.setVisibility(View.INVISIBLE);
            }

        }

        return view;
    }

    static public class ExpressionViewHolder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
        TextView fourthText;
    }
}
