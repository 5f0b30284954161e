/*
 * Collects an event type, a controlling project id and project ids, then expands them into one
 * lock-state audit event per project id.
 */
package com.elverel.domain.content.projects.auditevent;

import com.elverel.auditing.IUserAuditHistoryEventData;
import com.elverel.auditing.IUserAuditHistoryEventDataBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data Builder for specific types of audit event emitted from a project locking or unlocking event.
 */
public class ProjectLockStateChangeAuditEventDataBuilder implements IUserAuditHistoryEventDataBuilder {
	ProjectLockStateChangeAuditEventData.ProjectAuditEventType m_eventType;
	Integer m_controllingProjectId;
	Collection<Integer> m_projectIds;

	/**
	 * Hidden so callers must go through the constructor that takes an event type.
	 */
	private ProjectLockStateChangeAuditEventDataBuilder(){}

	public ProjectLockStateChangeAuditEventDataBuilder(ProjectLockStateChangeAuditEventData.ProjectAuditEventType eventType) {
		m_eventType = eventType;
	}

	public ProjectLockStateChangeAuditEventDataBuilder withControllingProjectId(Integer controllingProjectId) {
		m_controllingProjectId = controllingProjectId;
		return this;
	}

	public ProjectLockStateChangeAuditEventDataBuilder withProjectIds(Collection<Integer> projectIds) {
		m_projectIds = projectIds;
		return this;
	}

	public List<IUserAuditHistoryEventData> build() {
		ArrayList<IUserAuditHistoryEventData> eventData = new ArrayList<>();
		// withProjectIds must be called first; a null collection or a null element fails here on
		// iteration or unboxing. For ids [4, 7] with controlling id 2, two events result, each
		// carrying controllingProjectId 2.
		for (int projectId : m_projectIds) {
			eventData.add(new ProjectLockStateChangeAuditEventData(m_eventType, m_controllingProjectId, projectId));
		}
		return eventData;
	}
}
