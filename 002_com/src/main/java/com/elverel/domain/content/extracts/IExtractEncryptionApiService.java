/*
 * Declares extract encryption operations for four content types (flows, flow drafts, workbooks and
 * datasources) plus site-wide encrypt, decrypt and re-encrypt. Each content type has one method
 * that takes an action availability map and one that performs a single ContentAction. Content is
 * addressed by an int id, while the site-wide methods take the site id as a String.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Map;

public interface IExtractEncryptionApiService {
    void updateFlowDraftActionAvailability(int contentId, Map<ContentAction, Boolean> actionAvailability, IAuthenticatedUser user);

    void updateFlowActionAvailability(int contentId, Map<ContentAction, Boolean> actionAvailability, IAuthenticatedUser user);

    void updateWorkbookActionAvailability(int contentId, Map<ContentAction, Boolean> actionAvailability, IAuthenticatedUser user);

    void updateDatasourceActionAvailability(int contentId, Map<ContentAction, Boolean> actionAvailability, IAuthenticatedUser user);

    void performExtractEncryptionActionOnWorkbook(int contentId, ContentAction action, IAuthenticatedUser user);

    void performExtractEncryptionActionOnFlow(int contentId, ContentAction action, IAuthenticatedUser user);

    void performExtractEncryptionActionOnFlowDraft(int contentId, ContentAction action, IAuthenticatedUser user);

    void performExtractEncryptionActionOnDatasource(int contentId, ContentAction action, IAuthenticatedUser user);

    /**
     * Turns extract encryption on or off for one workbook by id and returns a workbook, unlike the
     * void per-action methods.
     */
    IWorkbook setEncryptWorkbookExtracts(IAuthenticatedUser user, int contentId, boolean encrypt);

    IDatasource setEncryptDatasourceExtracts(IAuthenticatedUser user, int contentId, boolean encrypt);

    void reencryptSiteExtracts(IAuthenticatedUser user, String siteId);

    void encryptSiteExtracts(IAuthenticatedUser user, String siteId);

    void decryptSiteExtracts(IAuthenticatedUser user, String siteId);
}
