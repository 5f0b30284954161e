package com.elverel.domain.linkedtasks.lineage;

/**
 * LinkedTasks content lineage domain model interface for related content.
 */
public interface IContentLineageRelatedContent {
    /**
     * Ids are strings here, unlike the int ids on relationships and results.
     */
    String getRelatedContentId();

    String getRelatedContentName();

    String getRelatedContentType();
}
