/*
 * Carries two counts from a flow run: how many output steps failed and how many output steps there
 * were in total.
 */
package com.elverel.domain.dataquality.metadata.models;

public class FlowRunFailureMetadata
{
	/**
	 * Both counts are boxed Integers stored as given, so either may be null, and nothing checks
	 * that the failed count is no larger than the total.
	 */
	private final Integer m_outputStepsFailedCount;

	private final Integer m_outputStepsTotalCount;

	public FlowRunFailureMetadata(Integer outputStepsFailedCount, Integer outputStepsTotalCount) {
		this.m_outputStepsFailedCount = outputStepsFailedCount;
		this.m_outputStepsTotalCount = outputStepsTotalCount;
	}

	public Integer getOutputStepsFailedCount() {
		return m_outputStepsFailedCount;
	}

	public Integer getOutputStepsTotalCount() {
		return m_outputStepsTotalCount;
	}
}
