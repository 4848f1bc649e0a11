package com.valtemex.melody.api.restapi.model;

import java.util.List;

/**
 * Coin packages on sale, in display order.
 */
public class PayCoinList {
    public List<WCoin> list;
}
