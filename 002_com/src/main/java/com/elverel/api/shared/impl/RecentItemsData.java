/*
 * Holds the collections behind a recent-items result: recently used resources, views, workbooks
 * and limited workbooks, metrics, flows, owners, default views keyed by integer, favorite id sets
 * and view statistics. It has no logic, only one accessor per field and two constructors. The
 * no-arg constructor fills every field with an empty collection. The full constructor stores
 * whatever references it is given.
 */
package com.elverel.api.shared.impl;

import com.elverel.domain.content.IRecentlyUsedResource;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.ILimitedWorkbook;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.user.IUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecentItemsData {

    /**
     * Fields have package access, so classes in this package can read or reassign them directly
     * without going through the accessors.
     */
    List<IRecentlyUsedResource> m_recentlyUsedResources;
    List<IView> m_views;
    List<IWorkbook> m_workbooks;
    List<IMetric> m_metrics;
    Set<Integer> m_metricFavorites;
    Map<Integer, IView> m_defaultViews;
    Set<Integer> m_viewFavorites;
    Map<String, Long> m_viewsStatsMap;
    List<IUser> m_owners;
    List<ILimitedWorkbook> m_limitedWorkbooks;
    List<IFlow> m_flows;
    Set<Integer> m_flowFavorites;

    /**
     * Accessors return the stored collection itself, so a caller sees, and can affect, the same
     * instance.
     */
    public List<IRecentlyUsedResource> recentlyUsedResources() {
        return m_recentlyUsedResources;
    }

    public List<IView> views() {
        return m_views;
    }

    public List<IWorkbook> workbooks() {
        return m_workbooks;
    }

    public Map<Integer, IView> defaultViews() {
        return m_defaultViews;
    }

    public Set<Integer> viewFavorites() {
        return m_viewFavorites;
    }

    public Map<String, Long> viewsStatsMap() {
        return m_viewsStatsMap;
    }

    public List<IUser> owners() {
        return m_owners;
    }

    public List<ILimitedWorkbook> limitedWorkbooks() {
        return m_limitedWorkbooks;
    }

    public List<IMetric> metrics() {
        return m_metrics;
    }

    public Set<Integer> metricFavorites() {
        return m_metricFavorites;
    }

    public List<IFlow> flows() {
        return m_flows;
    }

    public Set<Integer> flowFavorites() {
        return m_flowFavorites;
    }

    /**
     * The Collections.empty* values are immutable, so calling add or put on a default-built
     * instance throws UnsupportedOperationException. Assign a new collection to the field instead.
     */
    public RecentItemsData() {
        this.m_recentlyUsedResources = Collections.emptyList();
        this.m_views = Collections.emptyList();
        this.m_workbooks = Collections.emptyList();
        this.m_defaultViews = Collections.emptyMap();
        this.m_viewFavorites = Collections.emptySet();
        this.m_viewsStatsMap = Collections.emptyMap();
        this.m_owners = Collections.emptyList();
        this.m_limitedWorkbooks = Collections.emptyList();
        this.m_metrics = Collections.emptyList();
        this.m_metricFavorites = Collections.emptySet();
        this.m_flows = Collections.emptyList();
        this.m_flowFavorites = Collections.emptySet();
    }

    /**
     * Arguments are positional and three of them share the type Set<Integer> (view, metric and
     * flow favorites). Swapping them compiles silently, so match this order, which differs from
     * the field order.
     */
    public RecentItemsData(List<IRecentlyUsedResource> recentlyUsedResources,
                           List<IView> views,
                           List<IWorkbook> workbooks,
                           Map<Integer, IView> defaultViews,
                           Set<Integer> viewFavorites,
                           Map<String, Long> viewsStatsMap,
                           List<IUser> owners,
                           List<ILimitedWorkbook> limitedWorkbooks,
                           List<IMetric> metrics,
                           Set<Integer> metricFavorites,
                           List<IFlow> flows,
                           Set<Integer> flowFavorites) {
        // References are kept without copying or null checks. A null argument stays null, and
        // later changes to a passed collection show through the accessors.
        this.m_recentlyUsedResources = recentlyUsedResources;
        this.m_views = views;
        this.m_workbooks = workbooks;
        this.m_defaultViews = defaultViews;
        this.m_viewFavorites = viewFavorites;
        this.m_viewsStatsMap = viewsStatsMap;
        this.m_owners = owners;
        this.m_limitedWorkbooks = limitedWorkbooks;
        this.m_metrics = metrics;
        this.m_metricFavorites = metricFavorites;
        this.m_flows = flows;
        this.m_flowFavorites = flowFavorites;
    }
}
