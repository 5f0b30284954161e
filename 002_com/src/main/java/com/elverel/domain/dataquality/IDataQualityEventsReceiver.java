package com.elverel.domain.dataquality;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Callbacks for extract refresh, flow run and content deletion. Success and failure arrive through
 * separate hooks. Extract and deletion hooks take a content type with the ID, while flow hooks
 * take only the flow ID because the content type is always a flow.
 */
public interface IDataQualityEventsReceiver {
    /**
     * Hook that is called when user with required permissions successfully refreshes an extract.
     *
     * @param user - user that refreshed the extract.
     * @param contentType - type of the content item for which the extract was refreshed.
     * @param contentID - ID of the content item for which the extract was refreshed.
     */
    void onExtractRefreshSuccess(IAuthenticatedUser user, ContentType contentType, int contentID);

    /**
     * Hook that is called when user with required permissions refreshes an extract and it fails.
     *
     * @param user - user that refreshed the extract.
     * @param contentType - type of the content item for which the extract was refreshed.
     * @param contentID - ID of the content item for which the extract was refreshed.
     */
    void onExtractRefreshFailure(IAuthenticatedUser user, ContentType contentType, int contentID);

    /**
     * Hook that is called when user with required permissions successfully runs a flow.
     *
     * @param user - user that ran the flow.
     * @param flowId - ID of the flow that was run successfully.
     */
    void onFlowRunSuccess(IAuthenticatedUser user, int flowId);

    /**
     * Hook that is called when user with required permissions runs a flow but it fails.
     *
     * @param user - user that ran the flow.
     * @param flowId - ID of the flow that was run and failed.
     */
    void onFlowRunFailure(IAuthenticatedUser user, int flowId);

    /**
     * Hook that is called when a content item is deleted.
     *
     * @param user - user that deleted the content item.
     * @param contentType - type of the deleted content item.
     * @param contentID - ID of the deleted content item.
     */
    void onContentItemDeleted(IAuthenticatedUser user, ContentType contentType, int contentID);
}
