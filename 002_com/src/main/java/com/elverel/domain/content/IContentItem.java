package com.elverel.domain.content;

import com.elverel.domain.search.ISiteSearchServiceItem;

import java.util.Collection;
import java.util.Date;

/**
 * A piece of content of any type, as the services and view models see it.
 */
public interface IContentItem extends ISiteSearchServiceItem {
    int getId();

    String getLuid();

    ContentType getType();

    String getName();

    String getDescription();

    /**
     * Name of the project, workbook or database that holds the content.
     */
    String getContainerName();

    int getOwnerId();

    int getSiteId();

    Date getCreatedAt();

    Date getUpdatedAt();

    Integer getParentProjectId();

    Collection<String> getTags();
}
