/*
 * Contract for fetching a workbook's degradation info for a target product version as a REST
 * response.
 */
package com.elverel.api.rest.fileformat;

import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IRestApiFileFormatAppService {
	TsResponse getWorkbookDegradations(IAuthenticatedUser authUser, String workbookLuid, String productVersion);
}
