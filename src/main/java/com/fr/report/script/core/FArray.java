/*
 * Wraps an array as a formula value. Equality and hash compare the elements in order, so two
 * FArray objects with equal contents match as map keys.
 */
package com.fr.report.script.core;

import java.util.Arrays;

/**
 * 公式中的数组.
 */
public class FArray {
    private Object[] elements;

    public FArray(Object[] elements) {
        this.elements = elements;
    }

    public int length() {
        return elements.length;
    }

    public Object elementAt(int index) {
        return elements[index];
    }

    public boolean equals(Object obj) {
        return obj instanceof FArray && Arrays.equals(elements, ((FArray) obj).elements);
    }

    public int hashCode() {
        return Arrays.hashCode(elements);
    }
}
