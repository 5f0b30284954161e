/*
 * Bundles a page of data acceleration tasks with the workbooks, users, projects, views and sites
 * they refer to, plus a total count and a flag for whether more items exist. Each collection is
 * stored and returned as the same reference, so a later change by the caller to a passed
 * collection shows up in what the getters return.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.api.webclient.viewmodels.IdNameViewModel;
import com.elverel.api.webclient.viewmodels.SiteViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;

import java.util.Collection;

public class DataAccelerationTaskListViewModel {
    /**
     * Boxed and stored as given, so a null count passes through to getTotalCount().
     */
    private final Integer m_totalCount;
    private final boolean m_moreItems;

    private final Collection<DataAccelerationTaskViewModel> m_tasks;
    private final Collection<IdNameViewModel> m_workbooks;
    private final Collection<UserViewModel> m_users;
    private final Collection<IdNameViewModel> m_projects;
    private final Collection<ViewViewModel> m_views;
    private final Collection<SiteViewModel> m_sites;

    /**
     * The parameter order differs from the field order: the collections come first, then
     * moreItems, and totalCount comes last.
     */
    public DataAccelerationTaskListViewModel(final Collection<DataAccelerationTaskViewModel> tasks,
                                      final Collection<IdNameViewModel> workbooks,
                                      final Collection<UserViewModel> users,
                                      final Collection<IdNameViewModel> projects,
                                      final Collection<ViewViewModel> views,
                                      final Collection<SiteViewModel> sites,
                                      final boolean moreItems,
                                      final Integer totalCount) {
        m_totalCount = totalCount;
        m_moreItems = moreItems;
        m_workbooks = workbooks;
        m_users = users;
        m_projects = projects;
        m_views = views;
        m_tasks = tasks;
        m_sites = sites;
    }

    public Collection<ViewViewModel> getViews() { return m_views; }
    public Integer getTotalCount() { return m_totalCount; }

    /**
     * By default Jackson does not treat a has-prefixed method as a getter, so this annotation
     * exposes it as the moreItems property.
     */
    @JsonProperty(value = "moreItems")
    public boolean hasMoreItems() { return m_moreItems; }

    public Collection<IdNameViewModel> getWorkbooks() { return m_workbooks; }
    public Collection<UserViewModel> getUsers() { return m_users; }
    public Collection<IdNameViewModel> getProjects() { return m_projects; }
    public Collection<DataAccelerationTaskViewModel> getTasks() { return m_tasks; }
    public Collection<SiteViewModel> getSites() { return m_sites; }
}
