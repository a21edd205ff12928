/*
 * Holds two ints, from and to, fixed at construction; nothing checks that from is not above to.
 */
package com.fr.base.core;

/**
 * 一个半开区间[from, to): 例如一页中连续的列或行.
 */
public class FT {
    private int from;
    private int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
