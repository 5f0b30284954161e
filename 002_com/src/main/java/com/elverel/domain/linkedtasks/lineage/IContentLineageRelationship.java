package com.elverel.domain.linkedtasks.lineage;

import java.util.List;

/**
 * LinkedTasks content lineage domain model interface for single lineage relationship.
 */
public interface IContentLineageRelationship {
    int getId();

    String getName();

    List<IContentLineageRelatedContent> getRelatedContents();

    boolean getHasPermissionToSchedule();

    /**
     * Reuses the direction enum nested in the lineage service interface.
     */
    ILinkedTaskContentLineageService.LineageRelationshipType getLineageRelationshipType();

    String getContentType();
}
