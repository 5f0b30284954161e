/*
 * Response for a task listing, held in public final fields. It carries a page of tasks and extract
 * service tasks, a total count, a more-items flag, and side collections of datasources, workbooks,
 * published connections, schedules and sites that are sent with them.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Collection;
import java.util.List;

public class TaskListViewModel
{
	/**
	 * Boxed, so it can be null when no total is given.
	 */
	public final Integer totalCount;
	public final boolean moreItems;
	public final List<TaskViewModel> tasks;
	public final List<ExtractServiceTaskViewModel> extractServiceTasks;
	public final Collection<IdNameViewModel> datasources;
	public final Collection<IdNameViewModel> workbooks;
	public final Collection<IdNameViewModel> publishedConnections;
	public final Collection<ScheduleViewModel> schedules;
	public final Collection<SiteViewModel> sites;

	/**
	 * Every argument is stored by reference with no null checks, so a collection passed as null
	 * stays null in its field.
	 */
	public TaskListViewModel(Integer totalCount,
			boolean moreItems,
			List<TaskViewModel> tasks,
			List<ExtractServiceTaskViewModel> extractServiceTasks,
			Collection<IdNameViewModel> datasources,
			Collection<IdNameViewModel> workbooks,
			Collection<IdNameViewModel> publishedConnections,
			Collection<ScheduleViewModel> schedules,
			Collection<SiteViewModel> sites )
	{
		this.totalCount = totalCount;
		this.moreItems = moreItems;
		this.tasks = tasks;
		this.extractServiceTasks = extractServiceTasks;
		this.datasources = datasources;
		this.workbooks = workbooks;
		this.publishedConnections = publishedConnections;
		this.schedules = schedules;
		this.sites = sites;
	}
}
