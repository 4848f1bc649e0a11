package com.valtemex.melody.weiget.adapter.entity;

/**
 * Row of a BaseMultiItemQuickAdapter. The item type chooses the layout the adapter registered with
 * addItemType; beans set it through the constructor or by assigning type.
 */
public class MultiItemEntity {

    public int type;

    public MultiItemEntity() {
    }

    public MultiItemEntity(int type) {
        this.type = type;
    }

    public int getItemType() {
        return type;
    }
}
