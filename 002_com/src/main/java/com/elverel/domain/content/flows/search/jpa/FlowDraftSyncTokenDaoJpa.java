package com.elverel.domain.content.flows.search.jpa;

import org.springframework.stereotype.Component;

/**
 * Implementation of {@link com.elverel.search.dao.IContentSyncTokenDao} for flow drafts: the flows' queries on the table of
 * flow drafts.
 */
@Component("flowdraft-sync-token-dao")
public class FlowDraftSyncTokenDaoJpa extends FlowSyncTokenDaoJpa {

	public FlowDraftSyncTokenDaoJpa() {
		super("flowdraft", "flow_drafts");
	}
}
