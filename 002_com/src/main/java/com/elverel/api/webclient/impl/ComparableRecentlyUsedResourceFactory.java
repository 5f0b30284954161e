package com.elverel.api.webclient.impl;

import com.elverel.api.shared.utils.IComparableRecentlyUsedResource;
import com.elverel.api.webclient.viewmodels.ContainerViewModel;
import com.elverel.api.webclient.viewmodels.FlowViewModel;
import com.elverel.api.webclient.viewmodels.LimitedWorkbookViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.RecentlyUsedResourceViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;
import com.elverel.api.webclient.viewmodels.ViewViewModel;
import com.elverel.api.webclient.viewmodels.WorkbookViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.MetricUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.ViewUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.cmp.usagestats.WorkbookUsageInfoViewModel;
import com.elverel.api.webclient.viewmodels.metrics.MetricViewModel;
import com.elverel.domain.containerservice.ContainerType;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Factory used to create IComparableRecentlyUsedResources
 * private inner classes implement IComparableRecentlyUsedResources
 * getRecentlyUsedResourceObject() methods return IComparableRecentlyUsedResource
 */
public class ComparableRecentlyUsedResourceFactory {
    /**
     * Shown in place of the container's own name whenever the container's type is the personal
     * space type.
     */
    private static final String PERSONAL_SPACE_CONTAINER_NAME = "Personal Space";

    /**
     * Get an IComparableRecentlyUSedResource for workbooks
     * @param workbook - the workbook to search
     * @param user - the owner of the workbook
     * @param project - the project associated with the workbook
     * @param recentlyUsedResource - recently used resource
     * @param recentsModelId - the associated id number
     * @param containerViewModel - the container (e.g. personal space); can be null
     */
    public IComparableRecentlyUsedResource getRecentlyUsedResourceObject(
            WorkbookViewModel workbook,
            UserViewModel user,
            ProjectNameViewModel project,
            RecentlyUsedResourceViewModel recentlyUsedResource,
            int recentsModelId,
            ContainerViewModel containerViewModel ) {

        // The wrapper constructors take project before user, the reverse of these factory
        // parameters. Keep the swap in mind when editing either side, since both are plain view
        // models and a mix-up still compiles only if the types line up.
        return new ComparableRecentlyUsedWorkbook(workbook, project, user, recentlyUsedResource, recentsModelId, containerViewModel);
    }


    /**
     * Get an IComparableRecentlyUSedResource for views
     * @param view - the view to search
     * @param user - the owner of the view
     * @param project - the project associated with the view
     * @param recentlyUsedResource - recently used resource
     * @param recentsModelId - the associated id number
     * @param containerViewModel - the container (e.g. personal space); can be null
     */
    public IComparableRecentlyUsedResource getRecentlyUsedResourceObject(
            ViewViewModel view,
            UserViewModel user,
            ProjectNameViewModel project,
            RecentlyUsedResourceViewModel recentlyUsedResource,
            LimitedWorkbookViewModel workbook,
            int recentsModelId,
            ContainerViewModel containerViewModel) {

        // Unlike the other overloads, this one also takes the parent workbook, placed before the
        // id. The view wrapper needs it to answer getWorkbookName.
        return new ComparableRecentlyUsedView(view, project, user, recentlyUsedResource, workbook, recentsModelId, containerViewModel);
    }


    /**
     * Get an IComparableRecentlyUSedResource for Metrics
     * @param metric - the metric to search
     * @param user - the owner of the metric
     * @param project - the project associated with the metric
     * @param recentlyUsedResource - recently used resource
     * @param recentsModelId - the associated id number
     * @param containerViewModel - the container (e.g. personal space); can be null
     */
    public IComparableRecentlyUsedResource getRecentlyUsedResourceObject(
            MetricViewModel metric,
            UserViewModel user,
            ProjectNameViewModel project,
            RecentlyUsedResourceViewModel recentlyUsedResource,
            int recentsModelId,
            ContainerViewModel containerViewModel) {

        // Same project-before-user swap as the workbook overload.
        return new ComparableRecentlyUsedMetric(metric, project, user, recentlyUsedResource, recentsModelId, containerViewModel);
    }


    /**
     * Get an IComparableRecentlyUSedResource for Flows
     * @param flow - the flow to search
     * @param user - the owner of the flow
     * @param project - the project associated with the flow
     * @param recentlyUsedResource - recently used resource
     * @param recentsModelId - the associated id number
     * @param containerViewModel - the container (e.g. personal space); can be null
     */
    public IComparableRecentlyUsedResource getRecentlyUsedResourceObject(
            FlowViewModel flow,
            UserViewModel user,
            ProjectNameViewModel project,
            RecentlyUsedResourceViewModel recentlyUsedResource,
            int recentsModelId,
            ContainerViewModel containerViewModel
    ) {

        // The flow wrapper throws from getHitCount, so any code reading hits across mixed
        // resources fails when it reaches a flow.
        return new ComparableRecentlyUsedFlow(flow, project, user, recentlyUsedResource, recentsModelId, containerViewModel);
    }


    /**
     * Comparable implementation of objects that are Recently Used
     */
    private class ComparableRecentlyUsedView implements IComparableRecentlyUsedResource {
        /**
         * Name, update time and hits come from the view. Type and last access come from the
         * recently-used record. The id is the recentsModelId handed to the factory, not the view's
         * own id. Non-static, so each instance also keeps a reference to the factory.
         */
        private ViewViewModel m_view;
        private ProjectNameViewModel m_project;
        private ContainerViewModel m_container;
        private UserViewModel m_owner;
        private RecentlyUsedResourceViewModel m_recentlyUsedResource;
        private int m_id;
        private LimitedWorkbookViewModel m_workbook;

        /**
         * Constructor for ComparableRecentlyUsed Objects
         * @param view - the view to search
         * @param owner - the owner of the view
         * @param project - the project associated with the view
         * @param recentlyUsedResourceWorkbook - recently used resource
         * @param container - the container (e.g. personal space); can be null
         */
        public ComparableRecentlyUsedView(ViewViewModel view, ProjectNameViewModel project, UserViewModel owner, RecentlyUsedResourceViewModel recentlyUsedResourceWorkbook, LimitedWorkbookViewModel workbook, int id, ContainerViewModel container) {
            // Nothing is checked here. View, project, owner, record and workbook are dereferenced
            // later without null checks, so only the container may be null.
            m_view = view;
            m_project = project;
            m_container = container;
            m_owner = owner;
            m_recentlyUsedResource = recentlyUsedResourceWorkbook;
            m_id = id;
            m_workbook = workbook;
        }

        /**
         * Retrieves the name of the object
         * @return String the name of the object
         */
        public String getName() { return m_view.getName(); }

        /**
         * Retrieves the type of the object
         * @return String the type of the object
         */
        public String getType() { return m_recentlyUsedResource.getObjectType(); }

        /**
         * Retrieves the modifiedAt date of the object
         * @return String the modifiedAt date of the object
         */
        public String getModifiedAt() { return m_view.getUpdatedAt(); }

        /**
         * Retrieves the name of the Project attached to the object
         * @return String the name of the Project
         */
        public String getProjectName() { return m_project.getName(); }

        /**
         * Retrieves the name of the Container attached to the object
         * @return String the name of the Container
         */
        public String getContainerName() {
            // A missing container gives null, not an empty label. The type is compared as a string
            // against the enum's toString, so the match is exact and case-sensitive.
            if(m_container == null) {
                return null;
            } else if (m_container.getType().equals(ContainerType.PERSONAL_SPACE.toString())){
                return PERSONAL_SPACE_CONTAINER_NAME;
            } else {
                return m_container.getName();
            }
        }

        /**
         * Retrieves the owner of the object
         * @return the owner of the object
         */
        public String getOwnerName() {
            return m_owner.getDisplayName();
        }

        /**
         * Retrieves the lastUsed date of the recently used object
         */
        public String getLastUsed() {
            // Last use comes from the recently-used record, while getModifiedAt reads the resource
            // itself, so the two timestamps have different sources.
            return m_recentlyUsedResource.getLastAccessedAt();
        }

        /**
         * Retrieves the hit count information
         */
        public Long getHitCount() {
            ViewUsageInfoViewModel viewUsageInfoViewModel = m_view.getUsageInfo();

            // Missing usage info counts as 0 hits rather than null.
            return viewUsageInfoViewModel == null ? 0L : viewUsageInfoViewModel.getHitsTotal().longValue();
        }

        @Override
        public String getWorkbookName() {
            // Reads the workbook passed to the factory, so a null workbook throws here.
            return m_workbook.getName();
        }

        /**
         * Retrieves the id of the object
         * @return id of the object
         */
        public int getId() { return m_id; }
    }

    /**
     * Comparable implementation of objects that are Recently Used
     */
    private class ComparableRecentlyUsedWorkbook implements IComparableRecentlyUsedResource {
        /**
         * Same shape as the view wrapper, but every resource value is read from the workbook. The
         * id is still the recentsModelId, not the workbook's id.
         */
        private WorkbookViewModel m_workbook;
        private ProjectNameViewModel m_project;
        private ContainerViewModel m_container;
        private UserViewModel m_owner;
        private RecentlyUsedResourceViewModel m_recentlyUsedResource;
        private int m_id;

        /**
         * Constructor for ComparableRecentlyUsed Objects
         * @param workbook - the workbook to search
         * @param owner - the owner of the workbook
         * @param project - the project associated with the workbook
         * @param recentlyUsedResourceWorkbook - recently used resource
         * @param container - the container (e.g. personal space); can be null
         */
        public ComparableRecentlyUsedWorkbook(WorkbookViewModel workbook, ProjectNameViewModel project, UserViewModel owner, RecentlyUsedResourceViewModel recentlyUsedResourceWorkbook, int id, ContainerViewModel container) {
            // Only the container may be null; the other fields are dereferenced without checks.
            m_workbook = workbook;
            m_project = project;
            m_container = container;
            m_owner = owner;
            m_recentlyUsedResource = recentlyUsedResourceWorkbook;
            m_id = id;
        }

        /**
         * Retrieves the name of the object
         * @return String the name of the object
         */
        public String getName() { return m_workbook.getName(); }

        /**
         * Retrieves the type of the object
         * @return String the type of the object
         */
        public String getType() { return m_recentlyUsedResource.getObjectType(); }

        /**
         * Retrieves the modifiedAt date of the object
         * @return String the modifiedAt date of the object
         */
        public String getModifiedAt() { return m_workbook.getUpdatedAt(); }

        /**
         * Retrieves the name of the Project attached to the object
         * @return String the name of the Project
         */
        public String getProjectName() { return m_project.getName(); }

        /**
         * Retrieves the name of the Container attached to the object
         * @return String the name of the Container
         */
        public String getContainerName() {
            // Same container rules as the view wrapper: null container gives null, personal space
            // gives the fixed label.
            if(m_container == null) {
                return null;
            } else if (m_container.getType().equals(ContainerType.PERSONAL_SPACE.toString())){
                return PERSONAL_SPACE_CONTAINER_NAME;
            } else {
                return m_container.getName();
            }
        }

        /**
         * Retrieves the owner of the object
         * @return the owner of the object
         */
        public String getOwnerName() {
            return m_owner.getDisplayName();
        }

        /**
         * Retrieves the lastUsed date of the recently used object
         */
        public String getLastUsed() {
            return m_recentlyUsedResource.getLastAccessedAt();
        }

        /**
         * Retrieves the hit count information
         */
        public Long getHitCount() {
            WorkbookUsageInfoViewModel workbookUsageInfoViewModel = m_workbook.getUsageInfo();

            // Missing usage info counts as 0 hits.
            return workbookUsageInfoViewModel == null ? 0L : workbookUsageInfoViewModel.getHitsTotal().longValue();
        }

        @Override
        public String getWorkbookName() {
            // A workbook is its own workbook, so this returns the same value as getName.
            return m_workbook.getName();
        }

        /**
         * Retrieves the id of the object
         * @return id of the object
         */
        public int getId() { return m_id; }
    }

    /**
     * Comparable implementation of objects that are Recently Used
     */
    private class ComparableRecentlyUsedMetric implements IComparableRecentlyUsedResource {
        /**
         * Same shape as the view wrapper, reading name, update time and hits from the metric.
         */
        private MetricViewModel m_metric;
        private ProjectNameViewModel m_project;
        private ContainerViewModel m_container;
        private UserViewModel m_owner;
        private RecentlyUsedResourceViewModel m_recentlyUsedResource;
        private int m_id;

        /**
         * Constructor for ComparableRecentlyUsed Objects
         * @param metric - the metric to search
         * @param owner - the owner of the metric
         * @param project - the project associated with the metric
         * @param recentlyUsedResourceMetric - recently used resource
         * @param container - the container (e.g. personal space); can be null
         */
        public ComparableRecentlyUsedMetric(MetricViewModel metric, ProjectNameViewModel project, UserViewModel owner, RecentlyUsedResourceViewModel recentlyUsedResourceMetric, int id, ContainerViewModel container) {
            // Only the container may be null; the other fields are dereferenced without checks.
            m_metric = metric;
            m_project = project;
            m_container = container;
            m_owner = owner;
            m_recentlyUsedResource = recentlyUsedResourceMetric;
            m_id = id;
        }

        /**
         * Retrieves the name of the object
         * @return String the name of the object
         */
        public String getName() { return m_metric.getName(); }

        /**
         * Retrieves the type of the object
         * @return String the type of the object
         */
        public String getType() { return m_recentlyUsedResource.getObjectType(); }

        /**
         * Retrieves the modifiedAt date of the object
         * @return String the modifiedAt date of the object
         */
        public String getModifiedAt() { return m_metric.getUpdatedAt(); }

        /**
         * Retrieves the name of the Project attached to the object
         * @return String the name of the Project
         */
        public String getProjectName() { return m_project.getName(); }

        /**
         * Retrieves the name of the Container attached to the object
         * @return String the name of the Container
         */
        public String getContainerName() {
            // Same container rules as the other wrappers.
            if(m_container == null) {
                return null;
            } else if (m_container.getType().equals(ContainerType.PERSONAL_SPACE.toString())){
                return PERSONAL_SPACE_CONTAINER_NAME;
            } else {
                return m_container.getName();
            }
        }

        /**
         * Retrieves the owner of the object
         * @return the owner of the object
         */
        public String getOwnerName() {
            return m_owner.getDisplayName();
        }

        /**
         * Retrieves the lastUsed date of the recently used object
         */
        public String getLastUsed() {
            return m_recentlyUsedResource.getLastAccessedAt();
        }

        /**
         * Retrieves the hit count information
         */
        public Long getHitCount() {
            MetricUsageInfoViewModel metricUsageInfoViewModel = m_metric.getUsageInfo();

            // Missing usage info counts as 0 hits.
            return metricUsageInfoViewModel == null ? 0L : metricUsageInfoViewModel.getHitsTotal().longValue();
        }

        @Override
        public String getWorkbookName() {
            // A metric carries no parent workbook here, so this is always null.
            return null;
        }

        /**
         * Retrieves the id of the object
         * @return id of the object
         */
        public int getId() { return m_id; }
    }

    /**
     * Comparable implementation of objects that are Recently Used
     */
    private class ComparableRecentlyUsedFlow implements IComparableRecentlyUsedResource {
        /**
         * Same shape as the other wrappers, except that hits are unavailable for flows.
         */
        private FlowViewModel m_flow;
        private ProjectNameViewModel m_project;
        private ContainerViewModel m_container;
        private UserViewModel m_owner;
        private RecentlyUsedResourceViewModel m_recentlyUsedResource;
        private int m_id;

        /**
         * Constructor for ComparableRecentlyUsed Objects
         * @param flow - the flow to search
         * @param owner - the owner of the flow
         * @param project - the project associated with the flow
         * @param recentlyUsedResourceFlow - recently used resource
         * @param container - the container (e.g. personal space); can be null
         */
        public ComparableRecentlyUsedFlow(FlowViewModel flow, ProjectNameViewModel project, UserViewModel owner, RecentlyUsedResourceViewModel recentlyUsedResourceFlow, int id, ContainerViewModel container) {
            // Only the container may be null; the other fields are dereferenced without checks.
            m_flow = flow;
            m_project = project;
            m_container = container;
            m_owner = owner;
            m_recentlyUsedResource = recentlyUsedResourceFlow;
            m_id = id;
        }

        /**
         * Retrieves the name of the object
         * @return String the name of the object
         */
        public String getName() { return m_flow.getName(); }

        /**
         * Retrieves the type of the object
         * @return String the type of the object
         */
        public String getType() { return m_recentlyUsedResource.getObjectType(); }

        /**
         * Retrieves the modifiedAt date of the object
         * @return String the modifiedAt date of the object
         */
        public String getModifiedAt() { return m_flow.getUpdatedAt(); }

        /**
         * Retrieves the name of the Project attached to the object
         * @return String the name of the Project
         */
        public String getProjectName() { return m_project.getName(); }

        /**
         * Retrieves the name of the Container attached to the object
         * @return String the name of the Container
         */
        public String getContainerName() {
            // Same container rules as the other wrappers.
            if(m_container == null) {
                return null;
            } else if (m_container.getType().equals(ContainerType.PERSONAL_SPACE.toString())){
                return PERSONAL_SPACE_CONTAINER_NAME;
            } else {
                return m_container.getName();
            }
        }

        /**
         * Retrieves the owner of the object
         * @return the owner of the object
         */
        public String getOwnerName() {
            return m_owner.getDisplayName();
        }

        /**
         * Retrieves the lastUsed date of the recently used object
         */
        public String getLastUsed() {
            return m_recentlyUsedResource.getLastAccessedAt();
        }

        /**
         * Retrieves the hit count information
         * Flows do not have hit counts, only favorite counts
         */
        public Long getHitCount() {
            // Throws an unchecked NotImplementedException on every call instead of returning 0, so
            // flows cannot be ranked or shown by hit count.
            throw new NotImplementedException("Flows do not have an implemented notion of 'hits,' only 'favorites'");
        }

        @Override
        public String getWorkbookName() {
            // A flow has no parent workbook, so this is always null.
            return null;
        }

        /**
         * Retrieves the id of the object
         * @return id of the object
         */
        public int getId() { return m_id; }
    }
}
