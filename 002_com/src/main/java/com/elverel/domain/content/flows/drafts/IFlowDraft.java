package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.content.extracts.IContentItemWithEncryptableExtracts;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.search.ISiteSearchServiceItem;

import java.util.Date;

/**
 * A flow draft is a snapshot of the changes a user can make to a flow where
 * no other users can see the snapshot's changes.
 */
public interface IFlowDraft extends ISiteSearchServiceItem, IContentItemWithEncryptableExtracts
{
    int getId();
    String getLuid();
    int getOwnerId();
    /**
     * Integer returns can be null, matching the save params, where a null flow id unlinks the
     * draft and a null project id unparents it.
     */
    Integer getFlowId();
    int getSiteId();
    Integer getParentProjectId();
    String getName();
    String getDocumentDataId();
    String getPackagedFilesDataId();
    int getContentVersion();
    Date getCreatedAt();
    Date getUpdatedAt();
    long getSize();
    boolean getIsVirtualDraft();
    Date getPublishedAt();
    boolean hasOpenSessions();
    boolean getHidden();
    FlowKind getKind();
}
