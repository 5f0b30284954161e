package com.elverel.sos;

import java.util.List;

/** A type that can tell which of its items were added or deleted recently. */
public interface ISupportsListRecent {
    List<String> listRecentlyAdded();

    List<String> listRecentlyDeleted();
}
