package com.elverel.domain.content;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Operations across the content services, in the form ContentManagementService implements and its
 * callers (web client, REST API, workbook service, user deletion) use.
 */
public interface IContentManagementService {

    /**
     * Assigns the permissions of a container (WORKBOOK, PROJECT or DATABASE) to the contents it
     * holds, in batches. Progress is reported through updateCallback as a processed count.
     */
    void assignPermissionsToContents(IAuthenticatedUser user,
                                     int containerId,
                                     ContentType containerType,
                                     boolean effectivePermissionsChanged,
                                     IProgressUpdateCallback updateCallback);

    /**
     * Transfers all contents the user owns to the new owner. Both ids are plain ints, so passing
     * userId and newOwnerId in reverse order still compiles.
     */
    void transferUserOwnedContents(IAuthenticatedUser authUser, int userId, int newOwnerId);

    /**
     * Whether the user owns any content.
     */
    boolean doesUserOwnContent(IAuthenticatedUser authUser, int userId);
}
