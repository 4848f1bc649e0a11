/*
 * One page of shop decoration items, with page number, total size, a hasNext flag and an end hint.
 */
package com.valtemex.melody.api.restapi.model.shop;

import java.util.List;

public class ShopDecoListBean {

    public String endHint;
    public boolean hasNext;
    public List<ShopDecoItem> list;
    public int pageNo;
    public int totalSize;
}
