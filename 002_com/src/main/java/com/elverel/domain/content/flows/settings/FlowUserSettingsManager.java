/*
 * Reads and writes a user's settings for a flow through the settings DAO, keyed by flow id, user
 * id and site id, and hands callers value objects rather than DAO entities. Both public methods
 * start with the same lookup. The write path creates a row on first use, and both paths convert
 * the entity through buildFlowUserSettingsImpl.
 */
package com.elverel.domain.content.flows.settings;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowUserSettings;
import com.elverel.domain.content.flows.dao.IFlowUserSettingsDao;
import com.elverel.domain.content.flows.entity.FlowUserSettings;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowUserSettingsManager {

	private final IFlowUserSettingsDao m_flowUserSettingsDao;

	@Autowired
	public FlowUserSettingsManager(IFlowUserSettingsDao flowUserSettingsDao) {
		m_flowUserSettingsDao = flowUserSettingsDao;
	}

	public IFlowUserSettings setFlowUserSettingsShouldEmbedCredentials(final IAuthenticatedUser user, final IFlow flow,
			boolean shouldEmbedCredentials) {
		FlowUserSettings flowUserSettings = m_flowUserSettingsDao.getFlowSettingsByFlowIdForUser(flow.getId(), user.getUserId(),
				user.getSiteId());

		// No stored row exists for this flow, user and site, so start a new entity carrying those
		// three keys; the update below then acts as an insert.
		if (flowUserSettings == null) {
			flowUserSettings = new FlowUserSettings();
			flowUserSettings.setUserId(user.getUserId());
			flowUserSettings.setFlowId(flow.getId());
			flowUserSettings.setSiteId(user.getSiteId());
		}

		flowUserSettings.setEmbedMode(shouldEmbedCredentials);
		m_flowUserSettingsDao.persist(flowUserSettings);
		return buildFlowUserSettingsImpl(flowUserSettings);
	}

	public IFlowUserSettings getFlowUserSettings(IAuthenticatedUser user, IFlow flow) {
		FlowUserSettings flowUserSettings = m_flowUserSettingsDao.getFlowSettingsByFlowIdForUser(flow.getId(), user.getUserId(),
				user.getSiteId());

		// Absent settings are reported as null, not as defaults, so callers must handle that case.
		return flowUserSettings == null ? null : buildFlowUserSettingsImpl(flowUserSettings);
	}

	private IFlowUserSettings buildFlowUserSettingsImpl(FlowUserSettings flowUserSettings) {
		return new FlowUserSettingsImpl.Builder().setFlowId(flowUserSettings.getFlowId()).setSiteId(flowUserSettings.getSiteId())
				.setUserId(flowUserSettings.getUserId()).setShouldEmbedCredentials(flowUserSettings.getEmbedMode()).build();
	}
}
