/*
 * Growable list of primitive ints, backed by an array that starts at 8 slots and doubles when
 * full.
 */
package com.fr.base.core.list;

import java.util.Arrays;

/**
 * int的可变长列表.
 */
public class IntList {
    private int[] data = new int[8];
    private int size = 0;

    public void add(int value) {
        if (size == data.length) {
            // Example: the ninth add finds size 8 equal to the length and copies into a 16-slot
            // array.
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = value;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return data[index];
    }

    public int size() {
        return size;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contain(int value) {
        return indexOf(value) != -1;
    }

    /**
     * 去掉位置index上的值, 后面的值前移.
     */
    public void remove(int index) {
        get(index);
        // The get call above does the bounds check. This shifts the size - index - 1 later values
        // one slot left; removing index 1 from 5 values moves 3.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
    }

    public void clear() {
        // Capacity is kept. Old values stay in the array but are out of range for get.
        size = 0;
    }
}
