/*
 * Declares the operations that remove extracts, their scheduled tasks and in-progress extract
 * creation for workbooks and datasources, and that look up pending extract status, embedded
 * datasource ids and a user's extract draft. Every method takes the acting user except
 * getEmbeddedDatasourceIdByName. Several declare throws Exception, so callers must handle checked
 * failures.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.alerts.AlertType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

public interface IExtractActionServiceDispatcher {
    void removeDatasourceExtract(IAuthenticatedUser currentUser, IWorkbook workbook, IDatasource datasource) throws Exception;
    /**
     * Identifies the datasource by content URL, group name, datasource name and site id rather
     * than by domain objects.
     */
    void removeDatasourceExtractInWebAuth(IAuthenticatedUser currentUser,
                                          String contentUrl,
                                          String groupName,
                                          String datasourceName,
                                          int siteId) throws Exception;
    void removeExtractsForDatasource(IAuthenticatedUser currentUser, IDatasource datasource);
    void removeExtractsForWorkbook(IAuthenticatedUser currentUser, IWorkbook workbook, List<IDatasource> datasources, boolean deleteEmbeddedLogicalTableExtract);

    void removeExtractTasks(IWorkbook workbook, IDatasource datasource, IAuthenticatedUser currentUser);
    ExtractStatus fetchExtractPendingStatus(IAuthenticatedUser currentUser, int siteId, ContentType extractType, AlertType extractTask) throws Exception;

    int getEmbeddedDatasourceIdByName(int currentSiteId, String datasourceName);
    void cancelExtractCreation(IAuthenticatedUser currentUser, int currentSiteId, ContentType contentType);

    Integer findExtractDraftIdForUser(IAuthenticatedUser currentUser, int siteId);
}
