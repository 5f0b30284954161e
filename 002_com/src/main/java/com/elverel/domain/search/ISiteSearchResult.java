package com.elverel.domain.search;

/**
 * Represents the data fields required by the search results view.
 *
 */
public interface ISiteSearchResult {

  /**
   * Returns the site's Id.
   */
  int getId();

  /**
   * Returns the site's name.
   */
  String getName();

  /**
   * Returns the site's UrlNamespace.
   */
  String getUrlNamespace();

}
