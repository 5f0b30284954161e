/*
 * Lists flow lifecycle events, where toString returns each constant's event name, such as
 * "FlowDeleted" for Delete.
 */
package com.elverel.domain.content.flows.metadata;

public enum FlowLifeCycleEventType
{
	Completed("FlowCompleted"),
	Delete("FlowDeleted"),
	Cancelled("FlowCancelled"),
	SuspendedSkipped("FlowSuspendedSkipped"),
	Rename("FlowRenamed");

	private String m_name;

	FlowLifeCycleEventType(String name) {
		this.m_name = name;
	}

	@Override
	public String toString() {
		return this.m_name;
	}
}
