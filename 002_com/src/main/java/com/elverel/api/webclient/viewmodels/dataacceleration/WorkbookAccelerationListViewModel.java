/*
 * Immutable holder that bundles a list of views with lists of acceleration performance and status
 * models, a string-to-long map, a total count and a more-items flag. Every value is set once in
 * the constructor and read back through getters, with no checks or derived values.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

import com.elverel.api.webclient.viewmodels.ViewViewModel;

import java.util.List;
import java.util.Map;

public class WorkbookAccelerationListViewModel
{
	/**
	 * Boxed, so it can be null when no total is supplied; callers that unbox it must check first.
	 */
	private final Integer m_totalCount;
	
	private final boolean m_moreItems;

	private final List<ViewViewModel> m_views;

	private final Map<String, Long> m_maxStats;

	private final List<ViewAccelerationPerfViewModel> m_viewAccelerationPerfs;

	private final List<ViewAccelerationStatusViewModel> m_viewAccelerationStatus;

	/**
	 * Keeps the given list and map references as they are, so later changes made by the caller
	 * show through the getters.
	 */
	public WorkbookAccelerationListViewModel(Integer totalCount,
			boolean moreItems,
			List<ViewViewModel> views, Map<String, Long> maxStats,
			List<ViewAccelerationPerfViewModel> viewAccelerationPerfs,
			List<ViewAccelerationStatusViewModel> viewAccelerationStatus) 
	{
		m_totalCount = totalCount;
		m_moreItems = moreItems;
		m_views = views;
		m_maxStats = maxStats;
		m_viewAccelerationPerfs = viewAccelerationPerfs;
		m_viewAccelerationStatus = viewAccelerationStatus;
	}

	public Integer getTotalCount() 
	{
		return m_totalCount;
	}
	
	public boolean getMoreItems()
	{
		return m_moreItems;
	}

	public List<ViewViewModel> getViews()
	{
		return m_views;
	}

	public Map<String, Long> getMaxStats() 
	{
		return m_maxStats;
	}

	public List<ViewAccelerationPerfViewModel> getViewAccelerationPerfs()
	{
		return m_viewAccelerationPerfs;
	}

	public List<ViewAccelerationStatusViewModel> getViewAccelerationStatus()
	{
		return m_viewAccelerationStatus;
	}
}
