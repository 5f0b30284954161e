/*
 * Carries the workbook id, site id, event type and a derived-permissions flag for a workbook
 * notification. The public constructor always sets the flag to false; only the Builder, reached
 * through builder(), can set it true. The ids and flag are final, while the event type can be
 * replaced later through setEventType.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

public class WorkbookEventParams implements IVizportalNotificationEventParams
{
	private final int m_workbookId;
	private final int m_siteId;
	private final boolean m_affectsDerivedPermissions;
	private IWorkbookEvent.EventType m_eventType;

	public WorkbookEventParams(int workbookId, int siteId, IWorkbookEvent.EventType eventType)
	{
		this(workbookId, siteId, eventType, false);
	}

	private WorkbookEventParams(int workbookId, int siteId, IWorkbookEvent.EventType eventType, boolean affectsDerivedPermissions)
	{
		m_workbookId = workbookId;
		m_siteId = siteId;
		m_eventType = eventType;
		m_affectsDerivedPermissions = affectsDerivedPermissions;
	}

	public int getWorkbookId()
	{
		return m_workbookId;
	}

	public int getSiteId()
	{
		return m_siteId;
	}

	public IWorkbookEvent.EventType getEventType()
	{
		return m_eventType;
	}
	
	public void setEventType(IWorkbookEvent.EventType eventType)
	{
		m_eventType = eventType;
	}

	public boolean affectsDerivedPermissions()
	{
		return m_affectsDerivedPermissions;
	}

	public static final class Builder
	{
		private Integer m_workbookId;
		private Integer m_siteId;
		private IWorkbookEvent.EventType m_eventType;
		private boolean m_affectsDerivedPermissions = false;

		private Builder()
		{
		}

		public Builder setWorkbookId(int workbookId)
		{
			m_workbookId = workbookId;
			return this;
		}

		public Builder setSiteId(int siteId)
		{
			m_siteId = siteId;
			return this;
		}

		public Builder setEventType(IWorkbookEvent.EventType eventType)
		{
			m_eventType = eventType;
			return this;
		}

		public Builder setAffectsDerivedPermissions(boolean affectsDerivedPermissions)
		{
			m_affectsDerivedPermissions = affectsDerivedPermissions;
			return this;
		}

		/**
		 * setWorkbookId and setSiteId must both be called first, since their Integer fields start
		 * null and unboxing null into the int constructor throws NullPointerException; an unset
		 * event type simply stays null.
		 */
		public WorkbookEventParams build()
		{
			return new WorkbookEventParams(m_workbookId, m_siteId, m_eventType, m_affectsDerivedPermissions);
		}
	}

	public static Builder builder()
	{
		return new Builder();
	}
}
