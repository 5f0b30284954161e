package com.elverel.api.webclient.viewmodels;

public class WorkbookTemplateCreationRefreshExtractJobViewModel {

	private final boolean m_jobInProgress;

	/**
	 * The id of the current Refresh Extract Job that initiate the creation of workbook template
	 */
	private final Integer m_jobId;

	public WorkbookTemplateCreationRefreshExtractJobViewModel(boolean jobInProgress, Integer jobId) {
		m_jobInProgress = jobInProgress;
		// The id is boxed and stored as given, so a null id passes through to getJobId.
		m_jobId = jobId;
	}

	public boolean getJobInProgress() {
		return m_jobInProgress;
	}

	public Integer getJobId() {
		return m_jobId;
	}

}
