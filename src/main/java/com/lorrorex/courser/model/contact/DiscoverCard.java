/*
 * Response wrapper whose only own field is the list of discover cards.
 */
package com.lorrorex.courser.model.contact;

import java.util.List;

public class DiscoverCard extends ContractBase {

    public List<CardData> cards;
}
