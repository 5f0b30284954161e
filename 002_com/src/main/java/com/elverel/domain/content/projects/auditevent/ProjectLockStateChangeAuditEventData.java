package com.elverel.domain.content.projects.auditevent;

import com.elverel.auditing.UserAuditHistoryEventData;

import java.util.HashMap;
import java.util.Map;

/**
 * Data specific to an audit event emitted from a project locking or unlocking event.
 */
public class ProjectLockStateChangeAuditEventData extends UserAuditHistoryEventData {
	ProjectAuditEventType m_eventType;
	Integer m_controllingProjectId;
	Integer m_projectId;

	public enum ProjectAuditEventType {
		PROJECT_LOCKED_EVENT("ProjectLockedAuditEvent"),
		PROJECT_UNLOCKED_EVENT("ProjectUnlockedAuditEvent");

		public final String label;

		ProjectAuditEventType(String label) {
			this.label = label;
		}
	}

	/**
	 * These are the payload keys. Changing them changes the field names in recorded events.
	 */
	public static final String CONTROLLING_PROJECT_ID = "controllingProjectId";
	public static final String PROJECT_ID = "projectId";

	/**
	 * Constructor for the project lock state change audit events.
	 *
	 * @param eventType The audit event type
	 * @param controllingProjectId The project ID of the controlling project
	 * @param projectId The project ID of the project that locking/unlocking permissions
	 */
	public ProjectLockStateChangeAuditEventData(ProjectAuditEventType eventType, Integer controllingProjectId, Integer projectId){
		m_eventType = eventType;
		m_controllingProjectId = controllingProjectId;
		m_projectId= projectId;
	}

	public String eventType(){
		// Returns the enum label, for example "ProjectUnlockedAuditEvent" for
		// PROJECT_UNLOCKED_EVENT. A null event type throws NullPointerException here.
		return m_eventType.label;
	}

	@Override
	public Map<String, Object> getEventPayload(){
		// Null ids are left out of the map rather than stored as null values. If both ids are
		// null, the payload is empty.
		Map<String, Object> eventData = new java.util.HashMap<>();
		if (m_controllingProjectId != null) {
			eventData.put(CONTROLLING_PROJECT_ID, m_controllingProjectId);
		}
		if (m_projectId != null) {
			eventData.put(PROJECT_ID, m_projectId);
		}
		return eventData;
	}
}
