/*
 * Shows goods in rows, where each row is an array of GoodsData handed to one GoodsItemView.
 * setGoodsRows keeps the caller's row list and redraws. decrementStock lowers the stock of one
 * product inside those arrays and redraws so the change shows.
 */
package com.lorrorex.courser.adapter.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.GoodsData;
import com.lorrorex.courser.view.shop.GoodsItemView;
import com.lorrorex.xshchkt.R;

import java.util.List;

public class GoodsAdapter extends DataAdapter<GoodsData> {

    /**
     * One entry per list row; an array may hold null slots, which decrementStock skips.
     */
    private List<GoodsData[]> goodsRows;
    private Context context;

    public GoodsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Decrements only the first product with this id: the inner break ends the scan of that row,
     * and isBreak ends the outer loop too. The GoodsData object is changed in place, so any other
     * holder of it sees the new stock. The list is redrawn even when no product matched.
     */
    public void decrementStock(int product_id) {
        if (goodsRows != null && goodsRows.size() > 0) {
            boolean isBreak = false;
            for(int i=0;i<goodsRows.size() && !isBreak;i++){
                GoodsData[] data = goodsRows.get(i);
                if (data != null) {
                    for (int idx = 0; idx < data.length; idx++) {
                        if (data[idx] != null && data[idx].product_id == product_id) {
                            data[idx].stock--;
                            isBreak = true;
                            break;
                        }
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public void setGoodsRows(List<GoodsData[]> goodsRows) {
        this.goodsRows = goodsRows;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts rows, not products.
        return goodsRows == null ? 0 : goodsRows.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsRows == null ? null : goodsRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsItemView itemView = null;
        if (convertView != null) {
            itemView = (GoodsItemView) convertView;
        } else {
            itemView = (GoodsItemView) View.inflate(context, R.layout.view_shop_goodsitemview_view, null);
        }
        // The whole array for this row is passed to the item view.
        itemView.setData(goodsRows.get(position));
        return itemView;
    }
}
