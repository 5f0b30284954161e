package com.vallalor.voltron.types;

/**
 * A content item as the search service indexes it. Each interface of this package that extends this one
 * is a content type, named by its simple name without the "ISearchable" prefix, in lower case
 * ("ISearchableDataRole" is "datarole"); its getters are the fields of the indexed document.
 */
public interface ISearchableContent {
    Long getId();
    Long getSiteId();
    String getContentType();
    String getTitle();
    String getSyncToken();
}
