/*
 * Looks up a workbook by LUID for the calling user, asks the workbook service for its degradation
 * nodes against a requested product version, and wraps that string in a REST response. Domain
 * failures become REST exceptions: permission denial becomes forbidden, and unsupported versions,
 * malformed versions and any other failure become bad requests, each with its own code and message
 * key.
 */
package com.elverel.api.rest.fileformat;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.content.ITableauFileFormatService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UnsupportedVersionException;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiFileFormatAppService implements IRestApiFileFormatAppService {
    private final IAppConfig m_app;
    /**
     * Supplies both the lookup by LUID and the degradation query.
     */
    private final IWorkbookService m_workbookService;

    @Autowired
    public RestApiFileFormatAppService(
            IAppConfig app,
            ITableauFileFormatService tableauFileFormatService,
            IWorkbookService workbookService) {
        m_app = app;
        m_workbookService = workbookService;
    }

    @Override
    public TsResponse getWorkbookDegradations(IAuthenticatedUser authUser, String workbookLuid, String productVersion) {
        String retVal;
        try {
            // The LUID is resolved first because the degradation query takes the workbook's
            // internal id and repository URL rather than the LUID.
            IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
            retVal = m_workbookService.getWorkbookDegradationNodes(authUser, workbook.getId(), workbook.getRepositoryUrl(), productVersion);
        } catch (PermissionDeniedException pde) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.QUERY_WORKBOOK_DOWNGRADE_FORBIDDEN,
                    "errors.forbidden.detail.workbook.query_workbook_downgrade",
                    pde, authUser.getName(), workbookLuid);
        } catch (UnsupportedVersionException uve) {
            throw new BadRequestRestException(RestApiErrorResponseCode.QUERY_WORKBOOK_DOWNGRADE_UNSUPPORTED_VERSION_ERROR,
                    "errors.bad_request.detail.workbook.unsupported_version_number",
                    uve, productVersion);
        } catch (IllegalArgumentException iae) {
            throw new BadRequestRestException(RestApiErrorResponseCode.QUERY_WORKBOOK_DOWNGRADE_INVALID_VERSION_NUMBER_ERROR,
                    "errors.bad_request.detail.workbook.invalid_version_number",
                    iae, productVersion);
        } catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_WORKBOOK_DOWNGRADE_ERROR,
                    "errors.bad_request.detail.generic_query_workbook_downgrade_error",
                    e, workbookLuid);
        }

        return ViewModelObjectFactory.createWorkbookDegradationsResponse(retVal);
    }
}
