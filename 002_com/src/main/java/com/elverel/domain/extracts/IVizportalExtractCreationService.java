/*
 * Declares three entry points that queue extract creation as a background job: one for a data
 * source, and two with the same parameters for a workbook.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.List;

/**
 * Queues the jobs that create the extracts of published workbooks and data sources.
 */
public interface IVizportalExtractCreationService {
    /**
     * encrypt is boxed and so may be null, unlike includeAll.
     */
    IBackgroundJob createExtractsForWorkbook(IAuthenticatedUser user, int workbookId, List<String> dsIds, boolean includeAll, Boolean encrypt);

    IBackgroundJob createExtractsForWorkbookForRestAPI(IAuthenticatedUser user, int workbookId, List<String> dsIds, boolean includeAll, Boolean encrypt);

    IBackgroundJob createExtractsForDatasource(IAuthenticatedUser user, int datasourceId, Boolean encrypt);
}
