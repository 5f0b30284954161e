/*
 * Declares a generic page of items, with a check for and access to a following page.
 */
package com.elverel.search.sync;

import java.util.List;

public interface IPage<T> {
    boolean hasNext();

    IPage<T> next();

    List<T> items();
}
