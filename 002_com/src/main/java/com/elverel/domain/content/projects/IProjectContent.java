package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentType;

/**
 * getContentId is a primitive int, but getProjectId is an Integer, so the project id can be null.
 */
public interface IProjectContent {

    /**
     * Get the content's id.
     *
     * @return content id
     */
    int getContentId();

    /**
     * Get the project id.
     *
     * @return project id
     */
    Integer getProjectId();

    ContentType getContentType();
}
