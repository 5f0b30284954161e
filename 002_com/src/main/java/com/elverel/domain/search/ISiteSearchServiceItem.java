package com.elverel.domain.search;

/**
 * An item of the search index that belongs to one site.
 */
public interface ISiteSearchServiceItem extends ISearchServiceItem {

    int getSiteId();
}
