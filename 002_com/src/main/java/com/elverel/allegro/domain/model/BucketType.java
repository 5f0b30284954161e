/*
 * Maps the two bucket kinds to lower-case names, used both by toString and for case-insensitive
 * parsing.
 */
package com.elverel.allegro.domain.model;

import java.util.NoSuchElementException;
import java.util.stream.Stream;

public enum BucketType {
    CONCURRENT("concurrent"),
    RATE("rate");

    private String m_name;

    BucketType(String name) {
        m_name = name;
    }

    /**
     * Lower-cases the input before comparing, so "RATE" yields RATE; an unknown name throws
     * NoSuchElementException and a null name throws NullPointerException.
     */
    public static BucketType fromValue(String name) {
        return Stream.of(values()).filter(n -> n.m_name.equals(name.toLowerCase())).findFirst().orElseThrow(()
                -> new NoSuchElementException(String.format("No Bucket type %s", name)));
    }

    @Override
    public String toString() {
        return m_name;
    }

    /**
     * Same case-insensitive match as fromValue, but returns false instead of throwing.
     */
    public static boolean contains(String name) {
        for (BucketType bucketType : BucketType.values()) {
            if (bucketType.toString().equals(name.toLowerCase())) {
                return true;
            }
        }

        return false;
    }
}
