/*
 * Declares the lineage lookup contract: for a user, content type, content id and direction it
 * returns related content, and reports failures through its own checked exception, which wraps the
 * underlying cause.
 */
package com.elverel.domain.linkedtasks.lineage;

import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Provides lineage information for data containers
 */
public interface ILinkedTaskContentLineageService {
    IContentLineageResult getContentLineage(IAuthenticatedUser user, ILinkedTaskStep.ContentType contentType, int contentId,
                                            LineageRelationshipType lineageRelationship) throws LinkedTasksLineageQueryException;

    //#region exceptions
    class LinkedTasksLineageQueryException extends Exception {
        /**
         * This is the only constructor, so each instance must be built around an underlying
         * throwable.
         */
        public LinkedTasksLineageQueryException(Throwable cause){
            super(cause);
        }
    }
    //#endregion

    //#region enums
    enum LineageRelationshipType {
        Downstream,
        Upstream
    }
    //#endregion
}
