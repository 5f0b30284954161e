package com.elverel.domain.content;

/**
 * Content that also knows the project id stored with it before containers were introduced.
 */
public interface IContentItemWithProjectId extends IContentItem {
    Integer getParentProjectIdLegacy();
}
