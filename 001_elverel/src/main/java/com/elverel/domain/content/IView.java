package com.elverel.domain.content;

import java.util.Collection;

/**
 * High level information about a worksheet view (aka Sheet)
 */
public interface IView extends IResource {

    String getCaption();

    String getPath();

    Collection<String> getTags();

    int getIndex();

    int getWorkbookId();

    String getRepositoryUrl();

    String getTitle();    // view title name

    String getSheetId();  // url unique id

    String getFields();

    String getRevision();

    String getSheetType();

    /**
     * Boxed Long, so a null total throws NullPointerException when unboxed to a long.
     */
    Long getHitsTotal();

    Long getFavoritesTotal();
}
