/*
 * Declares workbook version operations: finding one version by resource id, number and site,
 * listing a site's version content keys, deleting excess versions in batches or in the background,
 * removing all versions on a site, and counting excess revisions for a limit.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

/**
 * Interface service to handle workbook version
 */
public interface IWorkbookVersionService
{
    IWorkbookVersion findVersionByResourceIdAndVersionNumber(Integer id, int versionNumber, int siteId);

    List<String> getAllVersionContentKeysBySiteAndTypeForWorkbook(int siteId, String workbook);
    
    void deleteExcessVersionsFromWorkbooks(IAuthenticatedUser authUser, int currentSiteId, int batchLimit);
    
    void deleteVersionsInBackground(final int currentSiteId, final int batchLimit);

    void removeAllWorkbookVersionsOnSite(IAuthenticatedUser authenticatedUser);

    int getNumExcessRevisionsForLimit(IAuthenticatedUser authenticatedUser, int limit);
}
