/*
 * Carries one user's settings for one flow (flow, site and user ids, plus whether credentials are
 * embedded) as a value object. Because the constructor is private, instances are made only through
 * the nested Builder. Callers chain its setters in any order and then call build(), and each
 * build() copies the Builder's current values into a new instance.
 */
package com.elverel.domain.content.flows.settings;

import com.elverel.domain.content.flows.IFlowUserSettings;

public final class FlowUserSettingsImpl implements IFlowUserSettings {

	private final int m_flowId;
	private final int m_siteId;
	private final int m_userId;
	private boolean m_shouldEmbedCredentials;

	private FlowUserSettingsImpl(int flowId, int siteId, int userId, boolean shouldEmbedCredentials) {
		m_flowId = flowId;
		m_siteId = siteId;
		m_userId = userId;
		m_shouldEmbedCredentials = shouldEmbedCredentials;
	}

	public int getUserId() {
		return m_userId;
	}

	public int getSiteId() {
		return m_siteId;
	}

	public int getFlowId() {
		return m_flowId;
	}
	
	@Override
	public boolean getShouldEmbedCredentials() {
		return m_shouldEmbedCredentials;
	}

	/**
	 * Fields left unset keep Java defaults, so build() on a fresh Builder yields ids of 0 and
	 * false for embedding.
	 */
	public static class Builder {
		private int m_flowId;
		private int m_siteId;
		private int m_userId;
		private boolean m_shouldEmbedCredentials;

		public FlowUserSettingsImpl build() {
			return new FlowUserSettingsImpl(m_flowId, m_siteId, m_userId, m_shouldEmbedCredentials);
		}

		public Builder setFlowId(final int flowId) {
			m_flowId = flowId;
			return this;
		}

		public Builder setUserId(final int userId) {
			m_userId = userId;
			return this;
		}

		public Builder setSiteId(final int siteId) {
			m_siteId = siteId;
			return this;
		}

		public Builder setShouldEmbedCredentials(boolean shouldEmbedCredentials) {
			m_shouldEmbedCredentials = shouldEmbedCredentials;
			return this;
		}
	}
}
