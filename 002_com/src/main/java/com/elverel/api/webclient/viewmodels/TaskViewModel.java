/*
 * Presents a background task to the client. Ids and the schedule id become decimal strings,
 * WebClientAppUtils maps the type and target type to client names, and dates become ISO 8601 text
 * or null. The last run time and the target id come from the constructor, not from the task.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.api.webclient.impl.WebClientAppUtils;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.backgroundjobs.ITask;

import java.util.Date;

public class TaskViewModel
{
	/**
	 * Protected so subclasses can read the underlying task.
	 */
	protected final ITask m_task;
	private final Date m_lastRunAt;
	private final Integer m_targetId;
	
	public TaskViewModel(ITask task, Date lastRunAt, Integer targetId)
	{
		m_task = task;
		m_lastRunAt = lastRunAt;
		m_targetId = targetId;
	}
	
	public String getType()
	{
		return WebClientAppUtils.toTaskTypeName( m_task.getType() );
	}

	public String getId()
	{
		return Integer.toString( m_task.getId() );
	}
	
	public String getScheduleId()
	{
		return Integer.toString( m_task.getScheduleId() );
	}
	
	public String getSiteId()
	{
		return Integer.toString( m_task.getSiteId() );
	}
	
	public int getPriority()
	{
		return m_task.getPriority();
	}
	
	public String getState()
	{
		// A null task state gives null instead of throwing.
		return m_task.getState() == null ? null : m_task.getState().getName();
	}
	
	public String getTargetType()
	{
		return WebClientAppUtils.toTargetTypeName( m_task.getTargetType() );
	}
	
	public String getTargetId()
	{
		// A missing target id gives an empty string, unlike the date getters, which give null;
		// null yields "" and 17 yields "17".
		return (m_targetId == null) ? "" : Integer.toString( m_targetId );
	}

	public String getRunNextAt()
	{
		if( m_task.getRunNextAt() != null )
		{
			return TimeFormats.ISO8601.formatDate( m_task.getRunNextAt() );
		}
		else
		{
			return null;
		}
	}

	public String getLastRunAt()
	{
		// Null when no last run time was supplied to the constructor.
		if( m_lastRunAt != null )
		{
			return TimeFormats.ISO8601.formatDate( m_lastRunAt );
		}
		else
		{
			return null;
		}
	}
}
