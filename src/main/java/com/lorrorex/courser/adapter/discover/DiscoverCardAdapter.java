/*
 * Supplies the discover page's card rows from a list set with setCards, which replaces the list
 * and refreshes the view; the inherited data is not used. getView binds each card into a
 * CardDataView and gives the last row a long divider. A card whose forward link starts with the
 * public-cafe prefix is flagged, and its view is remembered. updateCafeHouseView can then refresh
 * that row's dot and count later without a full rebind. The first indicator state comes from the
 * new-post state held by MainActivity.instance.
 */
package com.lorrorex.courser.adapter.discover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorex.courser.activity.main.MainActivity;
import com.lorrorex.courser.adapter.shared.DataAdapter;
import com.lorrorex.courser.model.contact.CardData;
import com.lorrorex.courser.view.discover.CardDataView;
import com.lorrorex.xshchkt.R;

import java.util.List;

/**
 * 发现页卡片列表(A)
 * <p/>
 */
public class DiscoverCardAdapter extends DataAdapter<CardData> {
    private Context context;
    private List<CardData> cards;

    public DiscoverCardAdapter(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Returns null for a null list or for a position at or beyond the size, so getItem and getView
     * tolerate stale positions.
     */
    public CardData getCard(int position) {
        if (cards != null && cards.size() > position) {
            return cards.get(position);
        }

        return null;
    }

    public void setCards(List<CardData> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    private CardDataView cafeHouseView;

    /**
     * Does nothing until getView has bound the cafe-house card at least once.
     */
    public void updateCafeHouseView(boolean isShowDot, int newCount) {
        if (cafeHouseView != null) {
            cafeHouseView.updateIndicator(isShowDot, newCount);
        }
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardData card = getCard(position);

        CardDataView cdv;
        if (convertView != null) {
            cdv = (CardDataView) convertView;
        } else {
            cdv = (CardDataView) View.inflate(context, R.layout.view_discover_carddataview, null);
        }
        // With 5 cards, only position 4 gets the long divider.
        cdv.setShowLongDivider(position == getCount() - 1);
        if (card != null) {
            cdv.setData(card);
            if (card.getForward().startsWith("exampleapp://pub")) {
                cdv.setIsPublicCafeHouse(true);
                cafeHouseView = cdv;
                // Applies the current new-post dot and count as soon as the cafe-house row is
                // bound.
                updateCafeHouseView(MainActivity.instance.hasNewPost(), MainActivity.instance.getNewPostCount());
            } else {
                cdv.setIsPublicCafeHouse(false);
            }
        }

        return cdv;
    }
}
