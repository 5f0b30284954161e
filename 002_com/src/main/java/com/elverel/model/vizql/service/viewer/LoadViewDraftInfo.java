package com.elverel.model.vizql.service.viewer;

import java.util.Date;

/**
 * A default instance reports no newer revision, with null publish details.
 */
public class LoadViewDraftInfo
{
    // True if this workbook has a revision more recent than the one being viewed.
    public boolean newerRevisionExists;

    public Date newerRevisionPublishedAt;
    public String newerRevisionAuthor;
}
