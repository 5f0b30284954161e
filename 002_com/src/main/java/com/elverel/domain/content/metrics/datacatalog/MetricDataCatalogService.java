/*
 * Builds data-catalog graphlets for metrics and pages out metric identifiers, with every public
 * entry point first asserting that the caller is a service process user. getMetricGraphlet gathers
 * the metric, its parent project, an optional underlying view, permission data and the owner
 * through the injected services. It then passes them to assembleMetricGraphletBuilder, which
 * derives node ids with NodeIdCalculator and attaches owner, site, tag, permission and view edges
 * to a MetricGraphletBuilder. The two paging methods validate their bounds, read metrics from the
 * DAO and map each one to a "sites/<siteLuid>/metrics/<metricLuid>" string; only the all-sites
 * variant runs inside a cross-site query.
 */
package com.elverel.domain.content.metrics.datacatalog;

import com.vallalor.datacat.graphletprovider.v2.Permissions;
import com.vallalor.metadata.graphletbuilder.MetricGraphletBuilder;
import com.vallalor.metadata.graphletbuilder.TableauUserContentNodeBuilder;
import com.vallalor.metadata.graphletbuilder.TagContentNodeBuilder;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.datacat.nodes.NodeIdCalculator;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.dao.IMetricDao;
import com.elverel.domain.content.metrics.permissions.MetricPermissionsHelper;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.metrics.service.MetricsExternalServiceClient;
import com.elverel.domain.content.permissions.IContentPermissionService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every collaborator is injected through the constructor and held in a final field, so the service
 * keeps no mutable state between calls.
 */
@Service
public class MetricDataCatalogService implements IMetricDataCatalogService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricDataCatalogService.class);

    private final IMetricDao m_metricDao;
    private final IMetricService m_metricService;
    private final IContentPermissionService m_contentPermissionService;
    private final MetricsExternalServiceClient m_metricsExternalServiceClient;
    private final MetricPermissionsHelper m_metricPermissionHelper;
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public MetricDataCatalogService(IMetricDao metricDao,
                                    IMetricService metricService,
                                    IContentPermissionService contentPermissionService,
                                    MetricsExternalServiceClient metricsExternalServiceClient,
                                    MetricPermissionsHelper metricPermissionsHelper,
                                    ICrossSiteQueryHandler crossSiteQueryHandler)
    {
        m_metricDao = metricDao;
        m_metricService = metricService;
        m_contentPermissionService = contentPermissionService;
        m_metricsExternalServiceClient = metricsExternalServiceClient;
        m_metricPermissionHelper = metricPermissionsHelper;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    @Override
    public MetricGraphletBuilder getMetricGraphlet(IAuthenticatedUser user, UUID metricLuid, UUID siteLuid)
    {
        // This check runs before the service-user assertion, so null arguments raise
        // InvalidParameterException whatever the caller. siteLuid is used only later, to derive
        // the metric node id.
        if (metricLuid == null || siteLuid == null)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                                                "Null metricLuid: " + metricLuid + " or siteLuid: " + siteLuid +
                                                " passed to getGraphlet");
        }

        // If user isn't service process user throw exception
        m_metricPermissionHelper.assertUserIsServiceProcessUser(user);

        // Get Metric
        IMetric metric = m_metricService.getMetricByLuid(user, metricLuid.toString());

        // Get Parent Metric Project
        IProject project = m_metricsExternalServiceClient.getParentProjectForContentItem(user, metric);

        // Get underlying View
        IView parentView = null;
        // When a metric has both ids, the customized view id wins. When it has neither, parentView
        // stays null and no underlying-view edge is added.
        try
        {
            if (metric.getCustomizedViewId() != null)
            {
                parentView = m_metricsExternalServiceClient.getViewByCustomizedViewId(user, metric.getCustomizedViewId());
            }
            else if (metric.getViewId() != null)
            {
                parentView = m_metricsExternalServiceClient.getView(user, metric.getViewId());
            }
        }
        catch (Exception ex)
        {
            // A missing view shouldn't cause the whole metric graphlet build to fail
            LOGGER.warn("Parent View not found, continuing to build graphlet without it.");
        }

        // The result may be null; assembleMetricGraphletBuilder then simply skips the permissions
        // block.
        PermissionData permissionData =
        m_contentPermissionService.getPermissionDataForContent(user, ContentType.METRIC, metricLuid, false);

        IUser metricOwner;
        // Unlike the view lookup, an owner lookup failure stops the build and is reported as
        // permission denied, with the cause kept. The owner is required because
        // assembleMetricGraphletBuilder rejects a null owner.
        try
        {
            metricOwner = m_metricsExternalServiceClient.getUserForId(user, metric.getOwnerId());
        }
        catch (Exception e)
        {
            String errorMessage = "Cannot retrieve Metric Owner: " + metric.getOwnerId();
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errorMessage, e);
        }

        return assembleMetricGraphletBuilder(metric, siteLuid, parentView, project, permissionData, metricOwner);
    }

    /**
     * Package-private assembly step. metric, siteLuid, project and owner must be non-null, while
     * parentView and permissionData are optional and their edges are skipped when absent.
     */
    MetricGraphletBuilder assembleMetricGraphletBuilder(IMetric metric,
                                                        UUID siteLuid,
                                                        IView parentView,
                                                        IProject project,
                                                        PermissionData permissionData,
                                                        IUser owner)
    {
        if (metric == null || siteLuid == null || project == null || owner == null)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                                                "Cannot assemble MetricGraphletBuilder with null metric, site or project information");
        }
        String metricLuid = metric.getLuid();
        // The metric node id is derived from both the site luid and the metric luid, so the same
        // metric luid under another site yields a different node.
        String metricNodeId = NodeIdCalculator.calculateMetricNodeId(siteLuid.toString(), metricLuid).toString();

        // The project name serves as both project name and container name, with the container type
        // fixed to Project. The numeric ids become decimal strings, for example project id 42
        // becomes "42".
        MetricGraphletBuilder builder = new MetricGraphletBuilder(metricNodeId)
        .setLuid(metricLuid)
        .setCreatedAt(metric.getCreatedAt().toInstant())
        .setUpdatedAt(metric.getUpdatedAt().toInstant())
        .setDescription(metric.getDescription())
        .setName(metric.getName())
        .setProjectName(project.getName())
        .setContainerName(project.getName())
        .setContainerType(ContainerType.Project.getValue())
        .setProjectVizportalUrlId(Integer.toString(project.getId()))
        .setVizportalUrlId(Integer.toString(metric.getId()));

        // Create TableauUserNode with Owner
        final String ownerUri = getUserUri(metric.getSiteId(), metric.getOwnerId());
        // The owner URI uses the metric's site id and owner id rather than the fetched user's
        // fields. For example, site 3 and owner 17 give "sites/3/users/17", which is then hashed
        // into the user node id.
        final String ownerNodeId = NodeIdCalculator.calculateUserNodeId(ownerUri).toString();

        final TableauUserContentNodeBuilder ownerBuilder = builder.addOwnerEdgeToNewTableauUser(ownerNodeId);
        ownerBuilder.setName(owner.getSystemUser().getFriendlyName());
        // A null email is replaced with an empty string; every other owner field is passed through
        // as returned.
        ownerBuilder.setEmail(owner.getEmail() == null ? "" : owner.getEmail());
        ownerBuilder.setLuid(owner.getLuid());
        ownerBuilder.setUri(ownerUri);
        ownerBuilder.setUsername(owner.getSystemUser().getName());
        ownerBuilder.setVizportalId(Integer.toString(owner.getId()));
        ownerBuilder.setDomain(owner.getSystemUser().getDomain().getName());

        // Create external site edge
        String siteNodeId = NodeIdCalculator.calculateSiteNodeId(getSiteUri(metric.getSiteId())).toString();
        // The site node is keyed on the numeric site id ("sites/3"), not on the siteLuid parameter
        // that fed the metric node id.
        builder.addExternalSiteEdge(siteNodeId);

        // Tags
        if (metric.getTags() != null)
        {
            // Each tag becomes its own tag node whose id depends only on the tag text. Duplicate
            // tags therefore produce identical node ids, and each one is still passed to
            // addTagsEdge.
            for (String tag : metric.getTags())
            {
                String tagNodeId = NodeIdCalculator.calculateTagNodeId(tag).toString();
                TagContentNodeBuilder tagBuilder = new TagContentNodeBuilder(tagNodeId).setName(tag);
                builder.addTagsEdge(tagBuilder);
            }
        }

        // Permissions
        if (permissionData != null && permissionData.getDirectPermissionIds() != null)
        {
            // The direct ids are copied into a new list so that addAll leaves the permission
            // data's own list untouched. For example, direct [4, 7] plus derived [9] gives allowed
            // set ids "4", "7", "9". If the direct ids are null, no permissions are set even when
            // derived ids exist.
            List<Integer> allowedSetIds = new ArrayList<>(permissionData.getDirectPermissionIds());
            // getDerivedPermissionIds could be null
            if (permissionData.getDerivedPermissionIds() != null)
            {
                allowedSetIds.addAll(permissionData.getDerivedPermissionIds());
            }

            builder.setMetricPermissions(
            Permissions.newBuilder()
            .addAllAllowedSetIds(allowedSetIds.stream().map(String::valueOf).collect(Collectors.toList()))
            .addAllowedDirectOwnerIds(String.valueOf(metric.getOwnerId()))
            .build());
        }

        // Underlying view for Metric
        if (parentView != null)
        {
            // The view's node id is chained from its workbook: a URI such as
            // "sites/3/workbooks/12" gives the workbook node id, which combines with the view name
            // to give the sheet node id.
            final String workbookUri = getWorkbookUri(parentView.getSiteId(), parentView.getWorkbookId());
            final String workbookNodeId = NodeIdCalculator.calculateWorkbookNodeId(workbookUri).toString();
            String viewNodeId = NodeIdCalculator.calculateSheetNodeId(workbookNodeId, parentView.getName()).toString();
            // The same sheet node id is used for both cases; only the kind of edge differs.
            if (isDashboard(parentView))
            {
                builder.addExternalUnderlyingViewDashboardEdge(viewNodeId);
            }
            else
            {
                builder.addExternalUnderlyingViewSheetEdge(viewNodeId);
            }
        }

        return builder;
    }

    /**
     * Pages metrics across all sites, so the DAO call runs inside a cross-site query, with a
     * reason string, via the cross-site handler.
     */
    @Override
    public List<String> getMetricDataCatalogIds(IAuthenticatedUser user, int startIndex, int pageSize)
    {
        // If user isn't service process user throw exception
        m_metricPermissionHelper.assertUserIsServiceProcessUser(user);

        validateIndexAndPageSize(startIndex, pageSize);

        return m_crossSiteQueryHandler.makeCrossSiteQuery("Required for service process user to page all metrics",
                                                          () ->
                                                          m_metricDao.findMetricsPaged(startIndex, pageSize)
                                                          .stream()
                                                          .map(m -> getMetricUri(m.getLuid().toString(), m.getSiteId()))
                                                          .collect(Collectors.toList()));
    }

    @Override
    public List<String> getMetricDataCatalogIdsForSite(IAuthenticatedUser user, int startIndex, int pageSize, int siteId)
    {
        // If user isn't service process user throw exception
        m_metricPermissionHelper.assertUserIsServiceProcessUser(user);

        validateIndexAndPageSize(startIndex, pageSize);

        // Pages within a single site without the cross-site wrapper; siteId itself is not
        // validated.
        return m_metricDao.findMetricsBySiteIdPaged(siteId, startIndex, pageSize)
        .stream()
        .map(m -> getMetricUri(m.getLuid().toString(), m.getSiteId()))
        .collect(Collectors.toList());
    }

    private boolean isDashboard(IView view)
    {
        // Comparison is exact and case-sensitive; any other sheet type is treated as a sheet.
        return view.getSheetType().equals("dashboard"); 
    }

    private String getWorkbookUri(int siteId, int workbookId)
    {
        return String.format("sites/%d/workbooks/%d", siteId, workbookId);
    }

    private String getUserUri(int siteId, int userId)
    {
        return String.format("sites/%d/users/%d", siteId, userId);
    }

    private String getMetricUri(String metricLuid, int siteId)
    {
        // Each call looks up the site, so a page of N metrics triggers N site lookups.
        String siteLuid = m_metricsExternalServiceClient.getSite(siteId).getLuid();
        return String.format("sites/%s/metrics/%s", siteLuid, metricLuid);
    }

    private String getSiteUri(int siteId)
    {
        return String.format("sites/%d", siteId);
    }

    private void validateIndexAndPageSize(int startIndex, int pageSize)
    {
        // Zero passes for both values, so a page size of 0 is accepted.
        if (startIndex < 0 || pageSize < 0)
        {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                                                "StartIndex: " + startIndex + " and PageSize: " + pageSize + " cannot be negative numbers");
        }
    }
}
