/*
 * DAO for FlowVersion rows. It lists a resource's versions filtered by published state, sets the
 * extract-encryption state for a flow, and deletes every version of a flow when that flow is
 * deleted.
 */
package com.elverel.domain.content.flows.dao;

import com.elverel.domain.content.dao.IPublishedResourceVersionDao;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowVersion;

import java.util.List;

public interface IFlowVersionDao extends IPublishedResourceVersionDao<FlowVersion>{
    /**
     * The site id and the isPublished flag both narrow the result, so the same resource id under
     * another site is excluded.
     */
    List<FlowVersion> findVersionsByResourceId(int resourceId, int siteId, boolean isPublished);

    void setExtractEncryptionState(Flow inFlow, ExtractEncryptionState extractEncryptionState);

    /**
     * Deletes every version of the flow, as the flow itself is deleted.
     */
    void deleteByFlowId(int flowId);
}
