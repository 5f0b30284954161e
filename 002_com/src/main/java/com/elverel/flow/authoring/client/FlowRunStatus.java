package com.elverel.flow.authoring.client;

/**
 * Represents the status of a Flow Run Job as returned from Flow Authoring Services
 */
public class FlowRunStatus
{
	public enum Status
	{
		SUCCESS,
		FAILED,
		CANCELLED,
		PENDING,
		IN_PROGRESS
	}

	private final Status m_status;
	private final int m_progress;
	private final String m_errorMessage;

	/**
	 * Values are stored as given; progress has no range check and errorMessage may be null.
	 */
	public FlowRunStatus( Status status, int progress, String errorMessage ) {
		m_status = status;
		m_progress = progress;
		m_errorMessage = errorMessage;
	}

	public Status getStatus() { return m_status; }
	public int getProgress() { return m_progress; }
	public String getErrorMessage() { return m_errorMessage; }
}
