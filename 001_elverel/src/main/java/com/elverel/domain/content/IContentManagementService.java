package com.elverel.domain.content;

import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IContentManagementService {

    /**
     * Declares throws Exception. Progress is reported through updateCallback as a processed count.
     */
    void assignPermissionsToContents( IAuthenticatedUser user,
                       int projectId,
                       IResource.Type resourceType,
                       IProgressUpdateCallback updateCallback) throws Exception;

    /**
     * Both ids are plain ints, so passing ownerId and newOwnerId in reverse order still compiles.
     */
    void transferUserOwnedContents(final IPendingItemsTracker pendingItemsTracker, 
                                            final IAuthenticatedUser user, 
                                            final int ownerId,
                                            final int newOwnerId);

}
