package com.alnora.ahjhs.service;

import java.util.Comparator;

/**
 * Orders location accuracies ascending (best first).
 */
public class SortAccurary implements Comparator<Integer> {

    @Override
    public int compare(Integer a, Integer b) {
        // A null accuracy counts as the worst, so it sorts last.
        int x = a == null ? Integer.MAX_VALUE : a;
        int y = b == null ? Integer.MAX_VALUE : b;
        // Explicit comparisons avoid the int overflow that subtracting with MAX_VALUE would cause.
        return x < y ? -1 : (x == y ? 0 : 1);
    }
}
