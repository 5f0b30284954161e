package com.elverel.domain.content;

import java.util.Date;

/**
 * Every getter except isContentDeleted returns a wrapper type, and unboxing a null result throws
 * NullPointerException.
 */
public interface IResourceVersion {

    public Integer getSiteId();

    public Integer getContentId();

    public Integer getPublisherId();

    public Integer getVersionNumber();

    public Date getPublishedAt();

    public Long getSize();

    public String getContentKey();

    public boolean isContentDeleted();

    /**
     * The storage the version's file is kept in; null for versions in the older "revision" store.
     */
    public String getSosType();

    public boolean isCurrentVersion();
}
