/*
 * Read-only pair of an extract's pending flag and its alert data, both set only by the
 * constructor; the alert data may be null.
 */
package com.elverel.domain.content.extracts;

import com.elverel.domain.alerts.AlertData;

/**
 * Represents some aspects of an extract's life cycle
 */
public class ExtractStatus {
	private boolean m_isPending = false;
	private AlertData m_alertData = null;

	public ExtractStatus( boolean isPending, AlertData alertData ) {
		this.m_isPending = isPending;
		this.m_alertData = alertData;
	}

	public boolean isPending() {
		return m_isPending;
	}

	public AlertData getAlertData() {
		return m_alertData;
	}


}
