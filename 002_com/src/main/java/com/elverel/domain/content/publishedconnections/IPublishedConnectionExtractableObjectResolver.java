package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Resolves an extractable object details from its ID.
 */
public interface IPublishedConnectionExtractableObjectResolver {

    /**
     * Resolves the given extractable object ID to its details.
     * @param actor Actor invoking this method. Must not be {@code null}.
     * @param extractableObjectId An ID that identifies an extractable object. Must not be {@code
     *                            null}.
     * @return Details of the specified object.
     */
    IPublishedConnectionExtractableObjectDetails resolveExtractableObjectId(IAuthenticatedUser actor,
            String extractableObjectId);
}
