package com.elverel.domain.linkedtasks.lineage;

import java.util.List;

/**
 * LinkedTasks content lineage domain model interface for all downstream/upstream lineage relationships.
 */
public interface IContentLineageResult {
    int getContentId();
    /**
     * Downstream and upstream relationships are exposed as separate lists.
     */
    List<IContentLineageRelationship> getDownstream();
    List<IContentLineageRelationship> getUpstream();
}
