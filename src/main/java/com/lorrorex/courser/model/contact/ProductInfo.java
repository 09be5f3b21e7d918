/*
 * Groups several goods lists, gifts and teachers received together. The paging methods addMore,
 * clear, getCurrentSize, getTotalCount and getGoods work on malls and malls_total alone and leave
 * the other lists as received.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class ProductInfo extends ContractBase {
    public List<GoodsData> derivatives;
    public List<GoodsData> educations;
    public int malls_total;
    public List<GoodsData> coins;
    public int coins_total;
    public List<GoodsData> tickets;
    public int tickets_total;
    public List<GoodsData> malls;


    public int gift_total;
    public List<GiftData> gifts;
    public List<Teacher> teachers;

    public int getGiftTotal() {
        return gift_total;
    }

    public void setGiftTotal(int gift_total) {
        this.gift_total = gift_total;
    }



    public List<GiftData> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftData> gifts) {
        this.gifts = gifts;
    }






    /**
     * Appends each item of more.malls that GoodsData's equals does not find already present. If
     * malls is null or empty, it adopts more's list object instead, which may itself be null.
     */
    public void addMore(ProductInfo more) {
        if (more != null) {
            if (this.malls != null && this.malls.size() != 0) {
                if (more.malls != null) {
                    for (GoodsData goodsData : more.malls) {
                        if (!this.malls.contains(goodsData)) {
                            this.malls.add(goodsData);
                        }
                    }
                }
            } else {
                this.malls = more.malls;
            }
        }
    }

    public void clear() {
        if (malls != null) {
            malls.clear();
        }
    }

    /**
     * 当前列表数据个数
     */
    public int getCurrentSize() {
        // Counts the loaded items and gives 0 when malls is null, whereas getTotalCount returns
        // malls_total as received.
        return malls == null ? 0 : malls.size();
    }

    public int getTotalCount() {
        return malls_total;
    }

    public List<GoodsData> getGoods() {
        return malls;
    }
}
