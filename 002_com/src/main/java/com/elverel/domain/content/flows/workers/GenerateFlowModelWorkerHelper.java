/*
 * Builds a flow model and fills in its details. It fetches a model that the flow orchestration
 * service generated and stored, reads it from JSON, then fills in project, owner and site data. It
 * resolves each field's connection to datasources, or to database, table and column records,
 * creating or updating those records as needed, and can store the finished model back in the same
 * "flow_model" store. Caller-owned maps passed into the populate methods act as caches shared
 * across calls, so repeated URLs, paths, LUIDs and names are looked up or created once.
 * populateFlowModel seeds the project LUID map that the output datasource step reads. Most steps
 * report failure by returning false or null instead of throwing.
 */
package com.elverel.domain.content.flows.workers;

import com.google.common.base.Strings;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.flow.orchestration.IFlowOrchestrationService;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;
import com.vallalor.utils.net.NetworkAddressProvider;
import com.elverel.core.configuration.IWorkerIdentityService;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.columns.ColumnParams;
import com.elverel.domain.content.columns.IColumn;
import com.elverel.domain.content.databases.DatabaseParams;
import com.elverel.domain.content.databases.IDatabase;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.SourceType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.tables.ITable;
import com.elverel.domain.content.tables.TableParams;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.loom.content.flow.FlowConnection;
import com.elverel.loom.content.flow.FlowField;
import com.elverel.loom.content.flow.FlowModel;
import com.elverel.model.workgroup.util.ServiceDiscoveryHelper;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.FailsafeException;
import net.jodah.failsafe.RetryPolicy;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component whose package-level methods are separate steps; none of them calls another
 * public step, so the caller decides the sequence and owns every cache map passed in.
 */
@Component
public class GenerateFlowModelWorkerHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenerateFlowModelWorkerHelper.class);
    /**
     * Failsafe policy: a null result is retried once, for at most two attempts, while any thrown
     * exception aborts at once with no retry.
     */
    private static final RetryPolicy RETRY_POLICY =
            new RetryPolicy().retryIf(Objects::isNull).withMaxRetries(1).abortOn(ImmutableList.of(Throwable.class));

    private final ServiceDiscoveryHelper m_serviceDiscoveryHelper;
    private final IWorkerIdentityService m_workerIdentityService;
    private final IRegistry m_registry;
    private final IProjectService m_projectService;
    private final IDatabaseService m_databaseService;
    private final IDatasourceService m_datasourceService;
    private final IFlowService m_flowService;
    /**
     * Not final because it is created lazily by getFlowOrchestrationService and then reused for
     * the life of the component.
     */
    private IFlowOrchestrationService m_flowOrchestrationService;
    private final IAppConfig m_app;

    @Autowired
    public GenerateFlowModelWorkerHelper(final ServiceDiscoveryHelper serviceDiscoveryHelper,
            final IWorkerIdentityService workerIdentityService, final IRegistry registry, final IProjectService projectService,
            final IDatabaseService databaseService, final IDatasourceService datasourceService, final IFlowService flowService,
            final IAppConfig app) {

        m_serviceDiscoveryHelper = serviceDiscoveryHelper;
        m_workerIdentityService = workerIdentityService;
        m_registry = registry;
        m_projectService = projectService;
        m_databaseService = databaseService;
        m_datasourceService = datasourceService;
        m_flowService = flowService;
        m_app = app;
    }

    /**
     * Creates the orchestration client on first use and caches it in the field. Later calls return
     * the same client without repeating discovery.
     */
    private IFlowOrchestrationService getFlowOrchestrationService() {
        if (m_flowOrchestrationService == null) {
            // The machine's own addresses plus the worker's name form the set of local host
            // identities handed to discovery for the "floworchestration" service.
            Set<String> localhostAddresses = new HashSet<>(new NetworkAddressProvider().getMachineAddresses());
            localhostAddresses.add(m_workerIdentityService.getWorkerName());

            m_flowOrchestrationService = (IFlowOrchestrationService) m_serviceDiscoveryHelper
                    .getProxyClientFactoryUsingHostProcNumDiscovery("floworchestration", localhostAddresses, 0)
                    .createClient(IFlowOrchestrationService.class);
        }
        return m_flowOrchestrationService;
    }

    /**
     * Returns the parsed model, or null on any failure; callers must check for null.
     */
    FlowModel generateFlowModel(final int flowId) {
        LOGGER.info("Generating model for flow {}", flowId);
        File flowModelFile = null;
        try {
            // The service returns an identifier of stored model data rather than the model itself;
            // under RETRY_POLICY a null identifier triggers one more request.
            String flowModelDataId = Failsafe.with(RETRY_POLICY)
                    .onFailedAttempt((Throwable f) -> LOGGER.warn("Model generation for flow {} failed. Retrying.", flowId))
                    .get(() -> getFlowOrchestrationService().generateFlowModel(flowId));

            IAccess accessFlowModel = m_registry.getAccess("flow_model");
            // Copies the stored data to a local file, which the finally block deletes whether or
            // not parsing succeeds.
            flowModelFile = accessFlowModel.copyFile(flowModelDataId);
            FlowModel assembledFlowModel = FileUtils.readJsonFile(flowModelFile, FlowModel.class);
            return assembledFlowModel;

        } catch (ServiceDeadlineExceededException e) {
            LOGGER.warn("Model generation for flow {} failed all possible attempts due to request to {} timing out.", flowId, e.getServiceName());
            return null;
        } catch (Throwable e) {
            // Failsafe wraps checked exceptions in FailsafeException, so the cause is unwrapped to
            // log the real error.
            Throwable t = (e instanceof FailsafeException) ? e.getCause() : e;
            LOGGER.error("Model generation for flow {} failed all possible attempts.", flowId, t);
            return null;
        } finally {
            if (flowModelFile != null) {
                flowModelFile.delete();
            }
        }
    }

    /**
     * Copies flow and project details onto the model and returns false only when the flow has no
     * parent project, leaving the model unchanged.
     */
    boolean populateFlowModel(IAuthenticatedUser serviceProcessUser, final IFlow flow, FlowModel assembledFlowModel,
            Map<String, Integer> projectIdsByLuids) {
        IProject parentProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, flow);
        if (parentProject == null) {
            LOGGER.error("Project for flow with ID {} not found when assembling flow model.", flow.getId());
            return false;
        }
        // Seeds the shared LUID cache, so an output connection that names this same project by
        // LUID later skips a project query.
        projectIdsByLuids.put(parentProject.getLuid(), parentProject.getId());

        assembledFlowModel.setProjectName(parentProject.getName());
        assembledFlowModel.setProjectId(parentProject.getId());

        // For site id 7 and owner id 42 this gives "sites/7" and "sites/7/users/42".
        String siteUri = "sites/" + flow.getSiteId();
        String ownerUri = siteUri + "/users/" + flow.getOwnerId();

        assembledFlowModel.setVizportalUrlId(String.valueOf(flow.getId()));
        assembledFlowModel.setDescription(flow.getDescription());
        assembledFlowModel.setName(flow.getName());
        assembledFlowModel.setUri(flow.getUri());
        assembledFlowModel.setOwnerUri(ownerUri);
        assembledFlowModel.setSiteUri(siteUri);
        assembledFlowModel.setLuid(flow.getLuid());
        assembledFlowModel.setTags(flow.getTags());

        return true;
    }

    /**
     * Resolves the datasource named by a connection and copies its project URI, name and URI onto
     * every field's connection. Returns false if the datasource is not found.
     */
    boolean populateConnectionModelsForInputDatasource(IAuthenticatedUser serviceProcessUser, List<FlowField> fields,
            Map<String, Triple<String, String, String>> projectUrisDsNamesAndDsUrisByDsRepoUrls) {
        // populate input datasources and their parents
        String projectUri = null;
        String inputDsName = null;
        String inputDsUri = null;
        for (FlowField field : fields) {
            FlowConnection conn = field.getConnection();
            // The lookup runs only while no values are held, normally just for the first field.
            // Every later field gets the same project and datasource, so the list is assumed to
            // come from one datasource.
            if (projectUri == null || inputDsName == null) {
                String repositoryUrl = conn.getDatasourceRepositoryUrl();
                // The cache is keyed by repository URL and shared across calls, so each datasource
                // and its parent project are queried once.
                if (!projectUrisDsNamesAndDsUrisByDsRepoUrls.containsKey(repositoryUrl)) {
                    try {
                        IDatasource inputDs = m_datasourceService.findByRepositoryUrl(repositoryUrl, serviceProcessUser.getSiteId());
                        IProject parentProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, inputDs);
                        projectUrisDsNamesAndDsUrisByDsRepoUrls.put(repositoryUrl,
                                ImmutableTriple.of(parentProject.getUri(), inputDs.getName(), inputDs.getUri()));
                    } catch (NotFoundException | ContentNotFoundException e) {
                        LOGGER.error("Datasource for repository URL {} not found when assembling flow model.", repositoryUrl);
                        // Returns before any connection in the list has been updated when the
                        // first lookup fails.
                        return false;
                    }
                }

                Triple<String, String, String> projectUriDsNameAndDsUri = projectUrisDsNamesAndDsUrisByDsRepoUrls.get(repositoryUrl);
                projectUri = projectUriDsNameAndDsUri.getLeft();
                inputDsName = projectUriDsNameAndDsUri.getMiddle();
                inputDsUri = projectUriDsNameAndDsUri.getRight();
            }

            conn.setProjectUri(projectUri);
            conn.setDatasourceName(inputDsName);
            conn.setDatasourceUri(inputDsUri);
        }
        return true;
    }

    /**
     * Resolves the output project once from the first field's connection, then looks up each
     * field's datasource by that project id and the connection's own datasource name.
     */
    boolean populateConnectionModelsForOutputDatasource(IAuthenticatedUser serviceProcessUser, List<FlowField> fields,
            Map<String, Integer> projectIdsByLuids, Map<String, Integer> projectIdsByNames, final IAuthenticatedUser flowOwner) {
        // populate output datasources
        Integer projectId = null;
        for (FlowField field : fields) {
            FlowConnection conn = field.getConnection();

            // if we don't have a projectId yet
            if (projectId == null) {
                // flow prep results without a LUID need a name based lookup
                String projectLuid = conn.getProjectLuid();
                try {
                    if (projectLuid != null) {
                        // The LUID cache may already hold the flow's own project, placed there by
                        // populateFlowModel.
                        if (!projectIdsByLuids.containsKey(projectLuid)) {
                            IProject project = m_projectService.getProjectBySiteIdAndLuid(serviceProcessUser, serviceProcessUser.getSiteId(), projectLuid);
                            projectIdsByLuids.put(projectLuid, project.getId());
                        }
                        projectId = projectIdsByLuids.get(projectLuid);

                    } else {
                        // Connections without a project LUID fall back to a name lookup on the
                        // flow owner's site, cached by name across calls.
                        String projectName = conn.getProjectName();
                        if (!projectIdsByNames.containsKey(projectName)) {
                            IProject legacyProject = legacyQueryForProject(flowOwner, projectName);
                            projectIdsByNames.put(projectName, legacyProject.getId());
                        }
                        projectId = projectIdsByNames.get(projectName);
                    }
                } catch (NotFoundException | ContentNotFoundException e) {
                    // Logs the project name even when the failed lookup was by LUID.
                    LOGGER.error("Project {} not found when assembling flow model.", conn.getProjectName());
                    return false;
                }
            }

            try {
                // A missing datasource leaves the connection's datasource URI unset and does not
                // fail the method, since the output may not have been published yet.
                IDatasource datasource = m_datasourceService.getDatasourceByProjectIdAndName(serviceProcessUser, projectId, conn.getDatasourceName());
                conn.setDatasourceUri(datasource.getUri());
            } catch (NotFoundException | ContentNotFoundException e) {
                // n.b. This is not an error.
                LOGGER.info("Datasource {} not found when assembling flow model.", conn.getDatasourceName());
            }
        }
        return true;
    }

    /**
     * Returns the first project with exactly this name from a single-item page sorted on id.
     * Throws NotFoundException when the page or its items are null or empty; the output datasource
     * step catches that.
     */
    private IProject legacyQueryForProject(final IAuthenticatedUser flowOwner, String projectName) {
        LOGGER.info("Retrieving project {} for legacy flow.", projectName);

        // looks up the first project with the given name on the flow owner's site
        FilterClause projectFilter = new FilterClause("name", FilterClause.Operator.EQUALS, projectName);

        List<FilterClause> filterClauses = Lists.newArrayList(projectFilter);
        FilterParams projectNameFilter = new FilterParams(filterClauses);
        SortOrderClause sortOrder = new SortOrderClause("id", true);
        PagingParams paging = new PagingParams(0, 1);

        PageOfItems pageOfProjects = m_projectService.getProjectsForUserSite(flowOwner, projectNameFilter, Lists.newArrayList(sortOrder), paging);
        if (pageOfProjects == null || pageOfProjects.itemsInPage == null || pageOfProjects.itemsInPage.isEmpty()) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project " + projectName + " for legacy flow not found.");
        }

        IProject legacyProject = (IProject) pageOfProjects.itemsInPage.get(0);
        return legacyProject;
    }

    /**
     * Input variant: passes null for the output step map, so created tables are never linked to a
     * flow output step. The annotation declares that it must run inside an existing transaction
     * and roll back on any Exception.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void populateConnectionModelsForInputDatabaseTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Map<String, IDatabase> databasesByUrls, FlowModel assembledFlowModel) {
        populateConnectionModelsForDatabaseTable(serviceProcessUser, fields, flow, databasesByUrls, assembledFlowModel, null);
    }

    /**
     * Output variant: the map from field id to output step lets the created tables be linked to
     * the flow's output step.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void populateConnectionModelsForOutputDatabaseTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Map<String, IDatabase> databasesByUrls, FlowModel assembledFlowModel, Map<String, String> fieldIdToFlowOutputPrepLuid) {
        populateConnectionModelsForDatabaseTable(serviceProcessUser, fields, flow, databasesByUrls, assembledFlowModel, fieldIdToFlowOutputPrepLuid);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void populateConnectionModelsForDatabaseTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Map<String, IDatabase> databasesByUrls, FlowModel assembledFlowModel, Map<String, String> fieldIdToFlowOutputStepIds) {
        // inputs and outputs can be loaded in the same way
        Function<FlowConnection, Integer> serverDatabaseIdFunction = conn -> {
            // Cache key, for example host "dbhost", port 5432 and name "sales" give
            // "dbhost:5432/sales".
            String databaseUrl = conn.getDatabaseUrl() + ":" + conn.getDatabasePort() + "/" + conn.getDatabaseName();
            if (!databasesByUrls.containsKey(databaseUrl)) {
                DatabaseParams.DatabaseServerProperties databaseServerProperties =
                        new DatabaseParams.DatabaseServerProperties(conn.getDatabaseUrl(), conn.getDatabasePort(),
                                Strings.emptyToNull(conn.getExtendedConnectionType()), Strings.emptyToNull(conn.getService()));

                DatabaseParams databaseParams = new DatabaseParams.Builder().setName(conn.getDatabaseName()).setConnectionType(conn.getConnectionClass())
                        .setSiteId(flow.getSiteId()).setExtendedProperties(databaseServerProperties).setSourceType(SourceType.Flow)
                        .setSourceId(flow.getId()).setType(IDatabase.DatabaseType.DatabaseServer).build();

                IDatabase database = m_databaseService.createOrUpdateDatabase(serviceProcessUser, databaseParams);

                databasesByUrls.put(databaseUrl, database);
            }
            IDatabase database = databasesByUrls.get(databaseUrl);
            int customSqlQueryIndex = conn.getCustomSqlQueryIndex();
            // Only an index inside the custom SQL list updates a query's database URI. With two
            // queries, index 1 is updated while -1 or 2 is skipped.
            if (0 <= customSqlQueryIndex && customSqlQueryIndex < assembledFlowModel.getCustomSqlQueries().size()) {
                assembledFlowModel.getCustomSqlQueries().get(customSqlQueryIndex).setDatabaseUri(database.getUri());
            }
            // The id is reused by every table of this connection as its database id.
            return database.getId();
        };

        populateConnectionModelsForExternalContentTable(serviceProcessUser, fields, flow, serverDatabaseIdFunction, assembledFlowModel,
                fieldIdToFlowOutputStepIds);
    }

    /**
     * Input variant of the file step; with a null output step map, tables are not linked to an
     * output step.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void populateConnectionModelsForInputFileTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Map<String, Integer> databaseIdsByFilePaths, FlowModel assembledFlowModel) {
        populateConnectionModelsForFileTable(serviceProcessUser, fields, flow, databaseIdsByFilePaths, assembledFlowModel, null);
    }

    /**
     * Output variant of the file step; tables get linked to the output step found for the first
     * field.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void populateConnectionModelsForOutputFileTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Map<String, Integer> databaseIdsByFilePaths, FlowModel assembledFlowModel, Map<String, String> fieldIdToPrepFlowOutputLuid) {
        populateConnectionModelsForFileTable(serviceProcessUser, fields, flow, databaseIdsByFilePaths, assembledFlowModel,
                fieldIdToPrepFlowOutputLuid);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    private void populateConnectionModelsForFileTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Map<String, Integer> databaseIdsByFilePaths, FlowModel assembledFlowModel, Map<String, String> fieldIdToPrepFlowOutputStepId) {
        // inputs and outputs can be loaded in the same way
        Function<FlowConnection, Integer> fileDatabaseIdFunction = conn -> {
            String fileLocation = conn.getFilePath();
            if (!databaseIdsByFilePaths.containsKey(fileLocation)) {

                // Set fileName to be the name of the file on creation
                String fileName;
                if (conn.getFileNameNullable() == null) {
                    // no file name set: use the last part of the file path
                    fileName = FilenameUtils.getName(fileLocation);
                } else {
                    fileName = conn.getFileNameNullable();
                }

                DatabaseParams.FileProperties databaseFileProperties = new DatabaseParams.FileProperties(fileLocation, conn.getFileIsPackaged());

                DatabaseParams databaseParams = new DatabaseParams.Builder().setName(fileName).setConnectionType(conn.getConnectionClass())
                        .setSiteId(flow.getSiteId()).setExtendedProperties(databaseFileProperties).setSourceType(SourceType.Flow)
                        .setSourceId(flow.getId()).setType(IDatabase.DatabaseType.File).setInternalIdentifier(conn.getConnectionLuid()).build();

                IDatabase database = m_databaseService.createOrUpdateDatabase(serviceProcessUser, databaseParams);

                databaseIdsByFilePaths.put(fileLocation, database.getId());
            }
            return databaseIdsByFilePaths.get(fileLocation);
        };

        populateConnectionModelsForExternalContentTable(serviceProcessUser, fields, flow, fileDatabaseIdFunction, assembledFlowModel,
                fieldIdToPrepFlowOutputStepId);
    }

    /**
     * Handles cloud files. Records are keyed by cloud file id instead of path, so connections with
     * the same id share one record even if their paths differ. No output step map is passed, so
     * tables are never linked.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    void populateConnectionModelsForCloudFileTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Map<String, Integer> databaseIdsByCloudFileIds, FlowModel assembledFlowModel) {
        Function<FlowConnection, Integer> cloudFileDatabaseIdFunction = conn -> {

            String fileLocation = conn.getFilePath();
            String cloudFileId = conn.getCloudFileId();
            if (!databaseIdsByCloudFileIds.containsKey(cloudFileId)) {

                // Set fileName to be the name of the file on creation
                String fileName;
                if (conn.getFileNameNullable() == null) {
                    // no file name set: use the last part of the file location
                    fileName = FilenameUtils.getName(fileLocation);
                } else {
                    fileName = conn.getFileNameNullable();
                }

                DatabaseParams.CloudFileProperties databaseFileProperties = new DatabaseParams.CloudFileProperties(conn.getCloudFileProvider(),
                        conn.getCloudFileExtension(), conn.getCloudFileMimeType(), conn.getCloudFileId(), conn.getCloudFileRequestUrl());

                DatabaseParams databaseParams = new DatabaseParams.Builder().setName(fileName).setConnectionType(conn.getConnectionClass())
                        .setSiteId(flow.getSiteId()).setExtendedProperties(databaseFileProperties).setSourceType(SourceType.Flow)
                        .setSourceId(flow.getId()).setType(IDatabase.DatabaseType.CloudFile).setInternalIdentifier(conn.getConnectionLuid()).build();

                IDatabase database = m_databaseService.createOrUpdateDatabase(serviceProcessUser, databaseParams);

                databaseIdsByCloudFileIds.put(cloudFileId, database.getId());
            }
            return databaseIdsByCloudFileIds.get(cloudFileId);
        };

        populateConnectionModelsForExternalContentTable(serviceProcessUser, fields, flow, cloudFileDatabaseIdFunction, assembledFlowModel, null);
    }

    /**
     * Two passes. The first groups fields by full table name into table params and a grid of
     * connections by table and column. The second creates or updates each table, links it to the
     * output step and writes column URIs back onto the connections.
     */
    private void populateConnectionModelsForExternalContentTable(IAuthenticatedUser serviceProcessUser, List<FlowField> fields, IFlow flow,
            Function<FlowConnection, Integer> databaseIdFunction, FlowModel assembledFlowModel, Map<String, String> fieldIdToFlowOutputStepIds) {
        Map<String, TableParams> tableParamsByFullTableName = new HashMap<>();

        // Rows are full table names, columns are trimmed column names, and each cell holds the
        // connection that receives that column's URI.
        Table<String, String, FlowConnection> connBuilderByColumnNameByFullTableName = HashBasedTable.create();

        // the output step of the first field is used for the whole table
        String flowOutputStepId = null;
        // Needs a non-null map and at least one field. If the first field has no entry, the lookup
        // yields null and no table is linked.
        if (fieldIdToFlowOutputStepIds != null && fields.size() > 0) {
            flowOutputStepId = fieldIdToFlowOutputStepIds.get(fields.get(0).getFieldId());
        }

        // first iterate over fields to assemble table and columns params
        for (FlowField field : fields) {
            FlowConnection conn = field.getConnection();
            createParamsForExternalContentTable(conn, flow, databaseIdFunction, tableParamsByFullTableName, connBuilderByColumnNameByFullTableName);
        }

        // Now, let's create the table records, and get their URIs
        for (TableParams tableParams : tableParamsByFullTableName.values()) {
            // Column params gathered in the first pass travel inside tableParams, so the service
            // can create the table's columns along with it.
            ITable table = m_databaseService.createOrUpdateTable(serviceProcessUser, tableParams);
            if (flowOutputStepId != null) {
                m_flowService.linkFlowOutputStepToTable(serviceProcessUser, flow.getId(), flowOutputStepId, table.getId());
            }

            Map<String, FlowConnection> flowConnections = connBuilderByColumnNameByFullTableName.row(tableParams.getFullName());

            // fetch all the columns for this table
            Map<String, IColumn> columnsByName =
                    m_databaseService.getColumnsForTable(serviceProcessUser, table.getId()).stream().collect(Collectors.toMap(IContentItem::getName, Function.identity()));

            // for each column make sure we have found it, and assign the resultant URI to
            // the connection model
            for (Map.Entry<String, FlowConnection> entry : flowConnections.entrySet()) {
                String columnName = entry.getKey();
                IColumn column = columnsByName.get(columnName);
                FlowConnection connBuilder = entry.getValue();
                // A column the service did not return only logs an error; its connection keeps no
                // column URI and processing continues.
                if (column == null) {
                    LOGGER.error("Table {} for flow {} is missing column {}", table.getId(), flow.getId(), columnName);
                } else {
                    String columnUri = column.getUri();
                    connBuilder.setColumnUri(columnUri);
                }
            }
        }
    }

    /**
     * Adds one field to the table and column params. The database id function is applied only for
     * the first field of each full table name, so database records are created at most once per
     * table here.
     */
    private void createParamsForExternalContentTable(FlowConnection conn, IFlow flow, Function<FlowConnection, Integer> serverDatabaseIdFunction,
            Map<String, TableParams> flowTableParams, Table<String, String, FlowConnection> connBuilderByColumnNameByFullTableName) {
        String fullTableName = conn.getFullTableName();
        if (!flowTableParams.containsKey(fullTableName)) {
            int databaseId = serverDatabaseIdFunction.apply(conn);
            // The column list is created as a new mutable ArrayList so later fields can append
            // their columns to it.
            TableParams params = new TableParams.Builder().setName(conn.getTableName()).setFullName(fullTableName).setSiteId(flow.getSiteId())
                    .setDatabaseId(databaseId).setSchema(conn.getSchemaName()).setSourceType(SourceType.Flow).setSourceId(flow.getId())
                    .setColumnParamsList(new ArrayList<>()).build();
            flowTableParams.put(fullTableName, params);
        }

        TableParams params = flowTableParams.get(fullTableName);
        Map<String, FlowConnection> connsByColumnName = connBuilderByColumnNameByFullTableName.row(fullTableName);
        // Trimmed, so "amount " and "amount" count as the same column.
        String columnName = conn.getColumnName().trim();
        if (connsByColumnName.containsKey(columnName)) {
            // On a duplicate, the first connection keeps the column. The later connection is left
            // out of the grid and never receives a column URI.
            LOGGER.error("Found duplicate column in flow {}: {}.{}", flow.getId(), fullTableName, columnName);
        } else {
            ColumnParams columnParams = new ColumnParams.Builder().setName(columnName).setSiteId(flow.getSiteId()).setRemoteType(conn.getRemoteType())
                    .build();
            params.getColumParamsList().add(columnParams);
            connBuilderByColumnNameByFullTableName.row(fullTableName).put(columnName, conn);
        }
    }

    /**
     * Writes the model as JSON to a temporary file and uploads it to the same "flow_model" store
     * that generateFlowModel reads from. Returns the stored data's identifier, or null if any step
     * throws.
     */
    String serializeFlowModel(final int flowId, final FlowModel assembledFlowModel) {
        File tmpFile = null;
        try {
            // write the model to file
            tmpFile = FileUtils.createTempFile("flowModel", ".tmp");
            FileUtils.writeJsonToFile(tmpFile, assembledFlowModel);
            IAccess flowModelAccessor = m_registry.getAccess("flow_model");
            // The finally block still deletes the temporary file after putFile returns, so the
            // upload must be complete by then.
            return flowModelAccessor.putFile(tmpFile);
        } catch (Throwable e) {
            LOGGER.error("Model serialization for flow {} failed.", flowId, e);
        } finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
        return null;
    }
}
