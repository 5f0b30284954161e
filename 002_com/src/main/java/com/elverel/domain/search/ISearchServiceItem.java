package com.elverel.domain.search;

/**
 * Something the search index holds, identified by its id.
 */
public interface ISearchServiceItem {

    int getId();
}
