package com.elverel.domain.search;

/**
 * An item of the search index that belongs to no one site but to the server as a whole (a site
 * itself, a system user).
 */
public interface IGlobalSearchServiceItem extends ISearchServiceItem {
}
