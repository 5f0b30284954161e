/*
 * Adds and removes tags on datasources, views, workbooks, metrics, flows, databases, tables and
 * columns through REST calls, either on one resource or as a batch. Single-resource calls all go
 * through addTagsToResource or deleteTagFromResource. These look the resource up by luid through
 * RestApiHelper, change its tags through the domain service that owns that type, and turn domain
 * exceptions into REST exceptions with message keys built from the type. Batch calls go through
 * batchUpdateTags. It validates the payload, groups luids by type, resolves them to numeric ids,
 * folds workbooks into their views and hands one type-to-ids map to ITagService. Single metric
 * calls check the "MetricsSpace" feature flag first, and every metric path needs the optional
 * metric service to be present.
 */
package com.elverel.api.rest.impl;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.exceptions.RestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiHelper;
import com.elverel.api.rest.viewmodels.ContentListType;
import com.elverel.api.rest.viewmodels.ContentTypeAndIdType;
import com.elverel.api.rest.viewmodels.TagBatchType;
import com.elverel.api.rest.viewmodels.TagListType;
import com.elverel.api.rest.viewmodels.TagType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.webhooks.IRestApiTagService;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.content.tags.TaggedType;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.NotImplementedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiTagService implements IRestApiTagService {

    /**
     * Read here only by the "MetricsSpace" feature flag check in the single-resource metric
     * methods.
     */
    private final IAppConfig m_app;
    private final IDatasourceService m_datasourceService;
    /**
     * Turns a luid into a domain object for the calling user in the single-resource paths, and
     * expands workbook ids into view ids in the batch path.
     */
    private final RestApiHelper m_restApiHelper;
    private final IWorkbookService m_workbookService;
    private final IFlowService m_flowService;
    private final IDatabaseService m_databaseService;
    /**
     * Optional because a metric service may not be wired; calling get() on an empty Optional
     * throws NoSuchElementException, which every caller here catches as a generic exception and
     * reports as a bad request.
     */
    private final Optional<IMetricService> m_metricService;
    /**
     * Used only by the batch path; the single-resource paths change tags through the per-type
     * services instead.
     */
    private final ITagService m_tagService;


    /**
     * Instantiates a new RestApiTagService.
     */
    @Autowired
    public RestApiTagService(IAppConfig app, IDatasourceService datasourceService, RestApiHelper restApiHelper,
        IWorkbookService workbookService, IFlowService flowService, Optional<IMetricService> metricService,
        IDatabaseService databaseService, ITagService tagService) {
        m_metricService = metricService;
        m_app = app;
        m_datasourceService = datasourceService;
        m_restApiHelper = restApiHelper;
        m_workbookService = workbookService;
        m_flowService = flowService;
        m_databaseService = databaseService;
        m_tagService = tagService;
    }

    /**
     * Each add method only picks the ContentType; validation, lookup, permission mapping and
     * response building all happen in addTagsToResource.
     */
    @Override
    public TsResponse addTagsToDatasource(IAuthenticatedUser authUser, String datasourceLuid,
        TagListType tagListModel) {
        return addTagsToResource(authUser, datasourceLuid, tagListModel, ContentType.DATASOURCE);
    }

    @Override
    public TsResponse addTagsToView(IAuthenticatedUser authUser, String viewLuid, TagListType tagListModel) {
        return addTagsToResource(authUser, viewLuid, tagListModel, ContentType.VIEW);
    }

    @Override
    public TsResponse addTagsToWorkbook(IAuthenticatedUser authUser, String workbookLuid, TagListType tagListModel) {
        return addTagsToResource(authUser, workbookLuid, tagListModel, ContentType.WORKBOOK);
    }

    @Override
    public TsResponse addTagsToMetric(IAuthenticatedUser authUser, String metricLuid, TagListType tagListModel) {
        // The flag check runs before addTagsToResource, so no lookup or tag change starts until it
        // returns.
        FeatureFlags.verifyFeatureFlagSet(m_app, "MetricsSpace");
        return addTagsToResource(authUser, metricLuid, tagListModel, ContentType.METRIC);
    }

    @Override
    public TsResponse addTagsToFlow(IAuthenticatedUser authUser, String flowLuid, TagListType tagListModel) {
        return addTagsToResource(authUser, flowLuid, tagListModel, ContentType.FLOW);
    }

    @Override
    public TsResponse addTagsToDatabase(IAuthenticatedUser authUser, String databaseLuid, TagListType tagListModel) {
        return addTagsToResource(authUser, databaseLuid, tagListModel, ContentType.DATABASE);
    }

    @Override
    public TsResponse addTagsToTable(IAuthenticatedUser authUser, String tableLuid, TagListType tagListModel) {
        return addTagsToResource(authUser, tableLuid, tagListModel, ContentType.TABLE);
    }

    @Override
    public TsResponse addTagsToColumn(IAuthenticatedUser authUser, String columnLuid, TagListType tagListModel) {
        return addTagsToResource(authUser, columnLuid, tagListModel, ContentType.COLUMN);
    }

    /**
     * Each delete method passes the raw tag name; deleteTagFromResource wraps it in quotes before
     * removal but checks the unquoted name for existence.
     */
    @Override
    public void deleteTagFromDatasource(IAuthenticatedUser authUser, String datasourceLuid, String tagName) {
        deleteTagFromResource(authUser, datasourceLuid, tagName, ContentType.DATASOURCE);
    }

    @Override
    public void deleteTagFromView(IAuthenticatedUser authUser, String viewLuid, String tagName) {
        deleteTagFromResource(authUser, viewLuid, tagName, ContentType.VIEW);
    }

    @Override
    public void deleteTagFromWorkbook(IAuthenticatedUser authUser, String workbookLuid, String tagName) {
        deleteTagFromResource(authUser, workbookLuid, tagName, ContentType.WORKBOOK);
    }

    @Override
    public void deleteTagFromMetric(IAuthenticatedUser authUser, String metricLuid, String tagName) {
        // As in addTagsToMetric, the flag check comes before any lookup or removal.
        FeatureFlags.verifyFeatureFlagSet(m_app, "MetricsSpace");
        deleteTagFromResource(authUser, metricLuid, tagName, ContentType.METRIC);
    }

    @Override
    public void deleteTagFromFlow(IAuthenticatedUser authUser, String flowLuid, String tagName) {
        deleteTagFromResource(authUser, flowLuid, tagName, ContentType.FLOW);
    }

    @Override
    public void deleteTagFromDatabase(IAuthenticatedUser authUser, String databaseLuid, String tagName) {
        deleteTagFromResource(authUser, databaseLuid, tagName, ContentType.DATABASE);
    }

    @Override
    public void deleteTagFromTable(IAuthenticatedUser authUser, String tableLuid, String tagName) {
        deleteTagFromResource(authUser, tableLuid, tagName, ContentType.TABLE);
    }

    @Override
    public void deleteTagFromColumn(IAuthenticatedUser authUser, String columnLuid, String tagName) {
        deleteTagFromResource(authUser, columnLuid, tagName, ContentType.COLUMN);
    }

    /**
     * Add tags to a list of contents
     * 
     * @param authenticatedUser current logged in user from the session
     * @param tagsPayload the payload containing the contents (luid, content type) and the tags to be added
     * @return the batch tag response built from the payload
     */
    @Override
    public TsResponse batchCreateTags(IAuthenticatedUser authenticatedUser, TagBatchType tagsPayload) {
        // batchUpdateTags throws on any failure, so the response is only built once the tags are
        // written; it echoes the payload rather than re-reading stored tags.
        batchUpdateTags(authenticatedUser, tagsPayload, "create");
        return ViewModelObjectFactory.createBatchTagResponse(tagsPayload);
    }

    /**
     * Delete tags from a list of contents
     * 
     * @param authenticatedUser current logged in user from the session
     * @param tagsPayload the payload containing the contents (luid, content type) and the tags to be deleted
     */
    @Override
    public void batchDeleteTags(IAuthenticatedUser authenticatedUser, TagBatchType tagsPayload) {
        // Any action string other than "create" takes the delete branch in batchUpdateTags.
        batchUpdateTags(authenticatedUser, tagsPayload, "delete");
    }

    /**
     * Resolves every content item before writing anything, then makes a single createTags or
     * deleteTags call, so a failed lookup leaves all tags unchanged; "create" in any case selects
     * creation and any other value selects deletion.
     */
    private void batchUpdateTags(IAuthenticatedUser authenticatedUser, TagBatchType tagsPayload, String action) {
        // Runs outside the try block, so its BadRequestRestException reaches the caller as is
        // instead of being rewrapped with BATCH_CREATE_TAGS_ERROR.
        validateTagBatchPayload(tagsPayload);
        // Sets remove repeated luids per type; for example, contents [workbook A, workbook A, view
        // B] become {WORKBOOK: {A}, VIEW: {B}}.
        Map<ContentType, Set<String>> luidsByType = new HashMap<ContentType, Set<String>>();
        for (ContentTypeAndIdType contentIdType : tagsPayload.getContents().getContent()) {
            // Also outside the try, so one unsupported type rejects the whole batch before any
            // service lookup.
            ContentType type = validateAndExtractContentType(contentIdType.getContentType());
            luidsByType.putIfAbsent(type, new HashSet<String>());
            luidsByType.get(type).add(contentIdType.getId());
        }

        // Repeated labels collapse into one entry; unlike the single-tag delete, labels are passed
        // on without added quotes.
        Set<String> tags = tagsPayload.getTags().getTag().stream().map(t -> t.getLabel()).collect(Collectors.toSet());

        // Keyed by the type the ids are stored under, which differs from luidsByType because
        // workbooks are moved to VIEW below.
        Map<ContentType, Set<Integer>> idsByType = new HashMap<ContentType, Set<Integer>>();
        try {
            for (Map.Entry<ContentType, Set<String>> entry : luidsByType.entrySet()) {
                ContentType contentType = entry.getKey();
                // Copied into a list for the service calls; its size is compared to the returned
                // ids below.
                List<String> luids = new ArrayList<String>(entry.getValue());
                List<Integer> ids;
                switch (contentType) {
                    case DATASOURCE:
                        ids = m_datasourceService.getDatasourceIdsByLuids(authenticatedUser, luids);
                        break;
                    case FLOW:
                        ids = m_flowService.getFlowIdsByLuids(authenticatedUser, luids);
                        break;
                    case VIEW:
                        ids = m_workbookService.getViewIdsByLuids(authenticatedUser, luids);
                        break;
                    case WORKBOOK:
                        ids = m_workbookService.getWorkbookIdsByLuids(authenticatedUser, luids);
                        break;
                    case METRIC:
                        ids = m_metricService.get().getMetricIdsByLuids(authenticatedUser, luids);
                        break;
                    case DATABASE:
                        ids = m_databaseService.getDatabaseIdsByLuids(authenticatedUser, luids);
                        break;
                    case TABLE:
                        ids = m_databaseService.getTableIdsByLuids(authenticatedUser, luids);
                        break;
                    case COLUMN:
                        ids = m_databaseService.getColumnIdsByLuids(authenticatedUser, luids);
                        break;
                    default:
                        // Only reached by a type that passed validateAndExtractContentType but is
                        // not one of the eight handled above; this throw is inside the try, so the
                        // generic catch rewraps it.
                        throw new BadRequestRestException("Content type not allowed.",
                            RestApiErrorResponseCode.INVALID_PARAMETER,
                            "errors.bad_request.detail.invalid_parameter", contentType);
                }

                // Any gap between the luids sent and the ids returned fails the whole batch;
                // because luids were already deduplicated, a repeated luid never causes this. For
                // example, 3 distinct luids that return 2 ids give CONTENT_NOT_FOUND.
                if (ids.size() != luids.size()) {
                    throw new ResourceNotFoundRestException("Content id/s not found",
                        RestApiErrorResponseCode.CONTENT_NOT_FOUND, "errors.resource_not_found.summary");
                }

                // Workbook tags are applied to the workbook's views: the type becomes VIEW and the
                // ids are replaced by view ids, so nothing is ever stored under WORKBOOK. A
                // workbook whose views are 5 and 6 adds {5, 6} to the VIEW set.
                if (contentType.equals(ContentType.WORKBOOK)) {
                    contentType = ContentType.VIEW;
                    ids = m_restApiHelper.getAllViewIdsForWorkbook(authenticatedUser.getSiteId(), ids);
                }

                // A union is needed because a workbook moved to VIEW can land on a key already
                // filled by views listed directly, or the other way round, depending on map
                // iteration order.
                if (idsByType.containsKey(contentType)) {
                    Set<Integer> existingIds = idsByType.get(contentType);
                    existingIds.addAll(ids);
                    idsByType.put(contentType, existingIds);
                } else {
                    idsByType.put(contentType, new HashSet<Integer>(ids));
                }
            }

            // Runs only after every type resolved without error, giving the all-or-nothing
            // behaviour described above.
            if (action.equalsIgnoreCase("create")) {
                m_tagService.createTags(authenticatedUser, idsByType, tags);
            } else {
                m_tagService.deleteTags(authenticatedUser, idsByType, tags);
            }
        } catch (PermissionDeniedException | UserCannotSeeException e) {
            // The message key depends on the action; the user's name and luid are passed as
            // message arguments.
            String errorMessageKey = action.equalsIgnoreCase("create")
                ? "errors.forbidden.detail.contents.add_tags" : "errors.forbidden.detail.contents.delete_tags";
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                errorMessageKey, e, authenticatedUser.getName(), authenticatedUser.getUser().getLuid());
        } catch (ResourceNotFoundRestException e) {
            // Not-found from the count check, or from a service, is reissued with
            // CONTENT_NOT_FOUND and the original kept as cause.
            throw new ResourceNotFoundRestException(RestApiErrorResponseCode.CONTENT_NOT_FOUND,
                "errors.resource_not_found.summary", e);
        } catch (Exception e) {
            // Everything else, including the default-case BadRequestRestException and an empty
            // metric Optional, becomes BATCH_CREATE_TAGS_ERROR for both actions; only the message
            // key tells create and delete apart.
            String errorMessageKey = action.equalsIgnoreCase("create")
                ? "errors.bad_request.detail.generic_add_tags_to_contents_error"
                : "errors.bad_request.detail.generic_delete_tags_from_contents_error";
            throw new BadRequestRestException(RestApiErrorResponseCode.BATCH_CREATE_TAGS_ERROR, errorMessageKey, e);
        }
    }

    /**
     * Checks run in order: null payload, then tags, then contents, so a payload missing both lists
     * reports the tags first.
     */
    private void validateTagBatchPayload(TagBatchType tagBatchPayload) {
        if (tagBatchPayload == null) {
            throw new BadRequestRestException("Missing or incomplete payload.", RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.invalid_parameter_generic");
        }

        ContentListType contentListType = tagBatchPayload.getContents();
        TagListType tagListType = tagBatchPayload.getTags();

        if (tagListType == null || CollectionUtils.isEmpty(tagListType.getTag())) {
            throw new BadRequestRestException("Tags cannot be null or empty", RestApiErrorResponseCode.BAD_REQUEST,
                "errors.bad_request.detail.invalid_parameter", tagListType);
        }

        if (contentListType == null || CollectionUtils.isEmpty(contentListType.getContent())) {
            throw new BadRequestRestException("Content list cannot be null or empty",
                RestApiErrorResponseCode.BAD_REQUEST, "errors.bad_request.detail.invalid_parameter", contentListType);
        }
    }

    private ContentType validateAndExtractContentType(String contentTypeValue) {
        // Runs before the try, so whatever fromString throws for an unknown string is not
        // converted to the INVALID_PARAMETER error below.
        ContentType contentType = ContentType.fromString(contentTypeValue);
        try {
            // The result is discarded; TaggedType.fromContentType serves only as a gate, and any
            // exception from it means the type cannot carry tags.
            TaggedType.fromContentType(contentType);
        } catch (Exception e) {
            throw new BadRequestRestException("Content type not allowed.",
                RestApiErrorResponseCode.INVALID_PARAMETER, "errors.bad_request.detail.invalid_parameter",
                contentTypeValue, e);
        }

        return contentType;
    }

    private TsResponse addTagsToResource(IAuthenticatedUser authUser, String resourceLuid, TagListType tagsPayload,
        ContentType contentType) {
        // Only a null payload is rejected here; an empty tag list passes and reaches the service
        // with an empty set.
        if (tagsPayload == null) {
            throw new BadRequestRestException("Missing tag information in the request.");
        }

        // A set, so repeated labels in the request are sent once.
        Set<String> tags = Sets.newHashSet();
        for (TagType tagModel : tagsPayload.getTag()) {
            tags.add(tagModel.getLabel());
        }

        try {
            // Each case adds the tags and builds the response from an object re-read after the
            // change, so the response lists all stored tags, not just the requested ones.
            switch (contentType) {
                case DATASOURCE:
                    IDatasource datasource = addTagsForDatasource(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(datasource.getTags());
                case FLOW:
                    IFlow flow = addTagsForFlow(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(flow.getTags());
                case VIEW:
                    IView view = addTagsForView(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(view.getTags());
                case WORKBOOK:
                    IWorkbook workbook = addTagsForWorkbook(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(workbook.getTags());
                case METRIC:
                    IMetric metric = addTagsForMetric(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(metric.getTags());
                case DATABASE:
                    IDatabase database = addTagsForDatabase(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(database.getTags());
                case TABLE:
                    ITable table = addTagsForTable(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(table.getTags());
                case COLUMN:
                    IColumn column = addTagsForColumn(authUser, resourceLuid, tags);
                    return ViewModelObjectFactory.createTagsResponse(column.getTags());
                default:
                    // Caught by the generic catch below, where
                    // getGenericAddTagsErrorResponseCodeForType returns null for such a type, so
                    // the bad request carries a null code.
                    throw new NotImplementedException();
            }
        } catch (PermissionDeniedException | UserCannotSeeException e) {
            // The message key contains the lower-cased text of contentType, so each type needs its
            // own "...add_tag" key.
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail." + contentType.toString().toLowerCase() + ".add_tag", e,
                authUser.getName(), resourceLuid, authUser.getUser().getLuid());
        } catch (ResourceNotFoundRestException e) {
            // Rethrown as is so a missing resource keeps its not-found status instead of being
            // turned into a bad request by the next catch.
            throw e;
        } catch (Exception e) {
            // The response code is chosen by type, and the message key is built from the
            // lower-cased type text; the luid is the message argument.
            RestApiErrorResponseCode responseCode = getGenericAddTagsErrorResponseCodeForType(contentType);
            throw new BadRequestRestException(responseCode,
                "errors.bad_request.detail.generic_add_tags_to_" + contentType.toString().toLowerCase() + "_error", e,
                resourceLuid);
        }
    }

    /**
     * Each addTagsFor helper below uses the same three steps: look up by luid through the helper,
     * add tags by numeric id, then read the item again by id so the caller sees its current tags.
     */
    private IDatasource addTagsForDatasource(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        IDatasource datasource = m_restApiHelper.getDatasource(authUser, resourceLuid);
        m_datasourceService.addDatasourceTags(authUser, datasource.getId(), tags);
        // Get the updated resource
        return m_datasourceService.getDatasource(authUser, datasource.getId());
    }

    private IFlow addTagsForFlow(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        IFlow flow = m_restApiHelper.getFlow(authUser, resourceLuid);
        m_flowService.addFlowTags(authUser, flow.getId(), tags);
        // Get the updated resource
        return m_flowService.getFlow(authUser, flow.getId());
    }

    private IView addTagsForView(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        IView view = m_restApiHelper.getView(authUser, resourceLuid);
        m_workbookService.addViewTags(authUser, view.getId(), tags);
        // Get the updated resource
        return m_workbookService.getView(authUser, view.getId());
    }

    private IWorkbook addTagsForWorkbook(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        IWorkbook workbook = m_restApiHelper.getWorkbook(authUser, resourceLuid);
        m_workbookService.addWorkbookTags(authUser, workbook.getId(), tags);
        // Get the updated resource
        return m_workbookService.getWorkbook(authUser, workbook.getId());
    }

    private IMetric addTagsForMetric(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        IMetric metric = m_restApiHelper.getMetric(authUser, resourceLuid);
        // An empty metric Optional throws here; addTagsToResource reports that as a generic bad
        // request with the metric error code.
        m_metricService.get().addMetricTags(authUser, metric.getId(), tags);
        // Get the updated resource
        return m_metricService.get().getMetric(authUser, metric.getId());
    }

    private IDatabase addTagsForDatabase(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        IDatabase database = m_restApiHelper.getDatabase(authUser, resourceLuid);
        m_databaseService.addDatabaseTags(authUser, database.getId(), tags);
        // Get the updated resource
        return m_databaseService.getDatabase(authUser, database.getId());
    }

    private ITable addTagsForTable(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        ITable table = m_restApiHelper.getTable(authUser, resourceLuid);
        m_databaseService.addTableTags(authUser, table.getId(), tags);

        return m_databaseService.getTable(authUser, table.getId());
    }

    private IColumn addTagsForColumn(IAuthenticatedUser authUser, String resourceLuid, Set<String> tags) {
        IColumn column = m_restApiHelper.getColumn(authUser, resourceLuid);

        m_databaseService.addColumnTags(authUser, column.getId(), tags);

        return m_databaseService.getColumn(authUser, column.getId());
    }

    private void deleteTagFromResource(IAuthenticatedUser authUser, String resourceLuid, String tagName,
        ContentType contentType) {
        // The removal set holds the quoted name: tagName sales gives the set {"sales"} including
        // the quote characters, while the existence check below uses the bare name.
        Set<String> tagSet = Sets.newHashSet(quoteTagName(tagName));
        try {
            switch (contentType) {
                case DATASOURCE:
                    IDatasource datasource = m_restApiHelper.getDatasource(authUser, resourceLuid);
                    // Each case checks that the bare tag is on the item before removing it; a
                    // missing tag raises TAG_NOT_FOUND, which the RestException catch passes
                    // through.
                    validateTagExists(datasource, tagName);
                    m_datasourceService.removeDatasourceTags(authUser, datasource.getId(), tagSet);
                    break;
                case FLOW:
                    IFlow flow = m_restApiHelper.getFlow(authUser, resourceLuid);
                    validateTagExists(flow, tagName);
                    m_flowService.removeFlowTags(authUser, flow.getId(), tagSet);
                    break;
                case VIEW:
                    IView view = m_restApiHelper.getView(authUser, resourceLuid);
                    validateTagExists(view, tagName);
                    m_workbookService.removeViewTags(authUser, view.getId(), tagSet);
                    break;
                case WORKBOOK:
                    IWorkbook workbook = m_restApiHelper.getWorkbook(authUser, resourceLuid);
                    validateTagExists(workbook, tagName);
                    m_workbookService.removeWorkbookTags(authUser, workbook.getId(), tagSet);
                    break;
                case METRIC:
                    IMetric metric = m_restApiHelper.getMetric(authUser, resourceLuid);
                    validateTagExists(metric, tagName);
                    m_metricService.get().removeMetricTags(authUser, metric.getId(), tagSet);
                    break;
                case DATABASE:
                    IDatabase database = m_restApiHelper.getDatabase(authUser, resourceLuid);
                    validateTagExists(database, tagName);
                    m_databaseService.removeDatabaseTags(authUser, database.getId(), tagSet);
                    break;
                case TABLE:
                    ITable table = m_restApiHelper.getTable(authUser, resourceLuid);
                    validateTagExists(table, tagName);
                    m_databaseService.removeTableTags(authUser, table.getId(), tagSet);
                    break;
                case COLUMN:
                    IColumn column = m_restApiHelper.getColumn(authUser, resourceLuid);
                    validateTagExists(column, tagName);
                    m_databaseService.removeColumnTags(authUser, column.getId(), tagSet);
                    break;
                default:
                    throw new NotImplementedException();
            }
        } catch (PermissionDeniedException | UserCannotSeeException e) {
            // The forbidden message gets the user name, resource luid and user luid, and its key
            // is built from the lower-cased type text ending in ".delete_tag".
            String userName = authUser.getName();
            throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
                "errors.forbidden.detail." + contentType.toString().toLowerCase() + ".delete_tag", e, userName,
                resourceLuid, authUser.getUser().getLuid());
        } catch (RestException e) {
            // RestException and its subtypes, such as the TAG_NOT_FOUND error, reach the caller
            // unchanged instead of being rewrapped as a generic error.
            throw e;
        } catch (Exception e) {
            // For a type outside the eight cases, including the NotImplementedException path, this
            // code is null; the message gets both the tag name and the luid.
            RestApiErrorResponseCode responseCode = getGenericDeleteTagErrorResponseCodeForType(contentType);
            throw new BadRequestRestException(responseCode,
                "errors.bad_request.detail.generic_delete_tag_error", e, tagName, resourceLuid);
        }
    }

    /**
     * Supplies the code for the generic catch in addTagsToResource; returns null for any type
     * without its own add-tags code.
     */
    private RestApiErrorResponseCode getGenericAddTagsErrorResponseCodeForType(ContentType contentType) {
        switch (contentType) {
            case DATASOURCE:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_DATASOURCE_ERROR;
            case FLOW:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_FLOW_ERROR;
            case VIEW:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_VIEW_ERROR;
            case WORKBOOK:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_WORKBOOK_ERROR;
            case METRIC:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_METRIC_ERROR;
            case DATABASE:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_DATABASE_ERROR;
            case TABLE:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_TABLE_ERROR;
            case COLUMN:
                return RestApiErrorResponseCode.GENERIC_ADD_TAGS_TO_COLUMN_ERROR;
            default:
                return null;
        }
    }

    /**
     * Counterpart for deleteTagFromResource; also returns null for types without a specific code.
     */
    private RestApiErrorResponseCode getGenericDeleteTagErrorResponseCodeForType(ContentType contentType) {
        switch (contentType) {
            case DATASOURCE:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_DATASOURCE_ERROR;
            case FLOW:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_FLOW_ERROR;
            case VIEW:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_VIEW_ERROR;
            case WORKBOOK:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_WORKBOOK_ERROR;
            case METRIC:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_METRIC_ERROR;
            case DATABASE:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_DATABASE_ERROR;
            case TABLE:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_TABLE_ERROR;
            case COLUMN:
                return RestApiErrorResponseCode.GENERIC_DELETE_TAG_FROM_COLUMN_ERROR;
            default:
                return null;
        }
    }

    /**
     * Matches the bare tag name against the item's current tags and throws not-found with
     * TAG_NOT_FOUND when it is absent; the formatted text includes the item's id.
     */
    private void validateTagExists(IContentItem contentItem, String tagName) {
        Collection<String> tags = contentItem.getTags();
        if (!tags.contains(tagName)) {
            throw new ResourceNotFoundRestException(
                String.format("Tag with name %s was not found on resource with id %d", tagName,
                    contentItem.getId()),
                RestApiErrorResponseCode.TAG_NOT_FOUND, "errors.resource_not_found.detail.tag", tagName);
        }
    }

    /**
     * Wraps the name in double quotes with nothing escaped, so a tag sales becomes "sales"
     * including the quotes; only the single-tag delete path uses this.
     */
    private String quoteTagName(String tagName) {
        return "\"" + tagName + "\"";
    }
}
