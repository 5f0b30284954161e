/*
 * DAO for FlowUserSettings that looks up one user's settings for a flow, scoped to a site.
 */
package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.flows.entity.FlowUserSettings;

public interface IFlowUserSettingsDao extends IBaseDao<FlowUserSettings> {

    FlowUserSettings getFlowSettingsByFlowIdForUser(int inFlowId, int inUserId, int inSiteId);
}
