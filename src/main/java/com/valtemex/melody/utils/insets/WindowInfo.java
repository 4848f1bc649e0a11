/*
 * Mutable holder of four pixel insets, one per window edge, with getters, setters and a readable
 * toString.
 */
package com.valtemex.melody.utils.insets;

/**
 * 窗口四边的系统栏占用（像素）
 */
public class WindowInfo {

    /**
     * Values are stored exactly as given; nothing rejects negative numbers.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;

    /**
     * Arguments go in left, top, right, bottom order, the same order toString prints them.
     */
    public WindowInfo(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "WindowInfo{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
