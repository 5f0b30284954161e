package com.elverel.domain.export;

import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Content that has work to do once a site import completes, such as fixing the ids its rows refer
 * to.
 */
public interface ISiteImportProcessor
{
    void onSiteImportComplete(IAuthenticatedUser serviceProcessUser, int importedSiteId,
                              IExportedToImportedIdMapping sharedImportedObjectsIdsMapping);
}
