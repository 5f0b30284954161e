/*
 * Loads the payload for a shared view by looking up its guid, checking that the lookup includes a
 * tcv, and then handing the full workbook load to the normal workbook payload service with the
 * shared view's base view. The shared view record is attached to the response that service
 * returns. The keychain comes unchanged from the normal service. The sticky session key starts
 * from the normal service's key and adds the shared view identity.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.publicservice.sharedview.GetSharedViewResponse;
import com.elverel.domain.publicservice.sharedview.ISharedViewService;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SharedViewPayloadService extends AbstractWorkbookPayloadService<SharedViewPayloadParams> {
    @Autowired
    ISharedViewService m_sharedViewService;
    @Autowired
    NormalWorkbookPayloadService m_normalWorkbookService;
    @Autowired
    MessageHelper m_messageHelper;

    @Override
    protected FetchViewResponse fetchPayloadImpl(IAuthenticatedUser authUser, SharedViewPayloadParams params) throws Exception  {
        GetSharedViewResponse svInfo;
        SharedView sv;
        // Look up the shared view before loading the base workbook
        try {
            svInfo = m_sharedViewService.getSharedViewResponse(params.guid);
            sv = svInfo.sv;
        } catch (MissingDataException e) {
            // A lookup miss is reported as MissingViewException rather than passing the lookup's
            // MissingDataException through.
            throw new MissingViewException();
        }

        // Fails before any workbook load is started when the lookup returns no tcv.
        if (svInfo.tcv == null) {
            throw new VizqlException(m_messageHelper.getString(Code.SESSION_S_NO_TCV));
        }

        // Run full load of workbook, using the base view
        params.viewId = sv.getBaseViewId();
        // The caller's params are changed in place so that viewId becomes the base view id before
        // delegating, and the caller keeps that value after this returns.
        FetchViewResponse fetchViewResponse = m_normalWorkbookService.fetchPayload(authUser, params);

        // Inject shared view pieces into the shared view response
        fetchViewResponse.sharedView = sv;

        return fetchViewResponse;
    }

    @Override
    protected String getKeychain(IAuthenticatedUser user, SharedViewPayloadParams params, FetchViewResponse response) {
        return m_normalWorkbookService.getKeychain(user, params, response);
    }

    @Override
    protected CacheKeyGenerator<Object> getStickyVqlSessionKey(IAuthenticatedUser user, SharedViewPayloadParams params,
            FetchViewResponse response) {
        CacheKeyGenerator<Object> cvKey = m_normalWorkbookService.getStickyVqlSessionKey(user, params, response);
        // Adding the guid keeps keys apart for different shared views that share a base view.
        cvKey.add("guid", params.guid);
        // When baseCV or its update time is null, the key holds only the normal parts plus the
        // guid. Otherwise the time in milliseconds is added, so a changed baseCV gives a new key.
        if(response.baseCV != null && response.baseCV.getUpdatedAt() != null) {
            cvKey.add("updatedAt", response.baseCV.getUpdatedAt().getTime());
        }
        return cvKey;
    }
}
