/*
 * Generic contract for services that build a FetchViewResponse for an authenticated user from one
 * params type.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.domain.user.IAuthenticatedUser;

public interface IWorkbookPayloadService<T extends IFetchPayloadParams> {
    public FetchViewResponse fetchPayload(IAuthenticatedUser authUser, T params) throws Exception;
}
