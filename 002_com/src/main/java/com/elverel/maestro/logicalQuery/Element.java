package com.elverel.maestro.logicalQuery;

/**
 * A node of a logical query: what a builder builds and what it takes as a child.
 */
public interface Element {
}
