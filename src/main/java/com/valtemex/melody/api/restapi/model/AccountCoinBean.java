/*
 * Holds a user's coin balances, split into cent-coin buckets, with display flags and a charm
 * score.
 */
package com.valtemex.melody.api.restapi.model;

public class AccountCoinBean {
    public long coin;
    public long matureCentCoin;
    public long notMatureCentCoin;
    public boolean showDetail;
    public boolean showFraction;
    public long totalCentCoin;
    public long uncashableCentCoin;
    public int charmScore;
    public long userId;
    public long pickStarTicketNum;
}
