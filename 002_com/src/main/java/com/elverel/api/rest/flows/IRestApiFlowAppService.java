package com.elverel.api.rest.flows;

import com.elverel.api.rest.util.RestApiFieldsList;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.ConnectionType;
import com.elverel.api.rest.viewmodels.FlowRunSpecType;
import com.elverel.api.rest.viewmodels.FlowType;
import com.elverel.api.rest.viewmodels.PermissionsType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.FileData;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * Service behind the flow REST endpoints. Every operation takes the authenticated user. The
 * implementation must check that user's permissions itself before it reads or changes anything,
 * because nothing in these signatures enforces it. Methods returning TsResponse build the response
 * body. deleteFlow and deleteFlowPermission return nothing and take no API version. publishFlow is
 * the only operation that declares a checked exception, so callers must handle or rethrow
 * Exception. downloadFlow accepts a null revisionNumber, since the revision is optional. runFlow
 * takes a FlowRunSpecType that can hold several flows and a run mode. runFlowPre314 instead takes
 * a single flow id, a list of output steps and a parameters JSON string.
 */
public interface IRestApiFlowAppService
{
    /**
     * Lists flow tasks visible to serverUser. Unlike getFlows and getFlowRuns, it takes no paging,
     * filter, sort or field arguments. Permissions must still be checked for serverUser.
     */
    public TsResponse getRunFlowTasks(RestApiVersion version, IAuthenticatedUser serverUser);

    /**
     * Gets a specific flow task specified by its id.
     * @param version
     * @param serverUser - The authenticated server user accessing the object. Always check
     *                   permissions for this user.
     * @param flowTaskId Id of the flow task.
     */
    public TsResponse getRunFlowTask(RestApiVersion version, IAuthenticatedUser serverUser, String flowTaskId);

    /**
     * Adds permissions to a flow.
     *
     * @param version
     * @param serverUser    The user that is authorized to perform the action
     * @param flowId            Id of the flow in which the permissions are added to.
     * @param permissionsType   The object determining what permissions should be added to the flow.
     * @return The added permissions
     */
    public TsResponse addFlowPermissions(RestApiVersion version,
                                          IAuthenticatedUser serverUser,
                                          String flowId,
                                          PermissionsType permissionsType);

    /**
     * Deletes a permission attached to a flow.
     * @param serverUser    The authenticated server user accessing the object. Always check
     *                      permissions for this user.
     * @param flowId        Id of the flow in which the permissions are removed from.
     * @param granteeType   Type of the grantee which is either User or Group.
     * @param granteeId     Id of the grantee.
     * @param capabilityName    Capability to delete
     * @param capabilityMode    It is either "Deny" or "Allow".
     */
    public void deleteFlowPermission(IAuthenticatedUser serverUser,
                                     String flowId,
                                     IPermission.GranteeType granteeType,
                                     String granteeId,
                                     String capabilityName,
                                     String capabilityMode);

    /**
     * Gets all the available flows.
     *
     * @param version
     * @param serverUser    - The authenticated server user accessing the object. Always check
     *                      permissions for this user.
     * @param pagingParams  - Parameters for paging through results
     * @param filterQuery   - Filter query for searching flows
     * @param orderByClause - Order-by clause for sorting flows
     * @param fieldsList    - List of fields to return in the response
     * @see com.elverel.api.rest.viewmodels.FlowType for a list of returned values.
     */
    public TsResponse getFlows(RestApiVersion version,
                                IAuthenticatedUser serverUser,
                                PagingParams pagingParams,
                                RestApiFilterQuery filterQuery,
                                List<SortOrderClause> orderByClause,
                                RestApiFieldsList fieldsList);
    /**
     * Gets the metadata for a specific flow.
     *
     * @param version
     * @param serverUser - The authenticated server user accessing the object. Always check
     *                   permissions for this user.
     * @param flowId     Id of the flow to return.
     */
    public TsResponse getFlow(RestApiVersion version, IAuthenticatedUser serverUser, String flowId);

    /**
     * Gets the metadata for a specific flow run.
     *
     * @param version
     * @param serverUser - The authenticated server user accessing the object. Always check
     *                   permissions for this user.
     * @param flowRunId  Id of the flow run to return.
     */
    public TsResponse getFlowRun(RestApiVersion version, IAuthenticatedUser serverUser, String flowRunId);

    /**
     * Get all the flows runs.
     *
     * @param version
     * @param serverUser    The authenticated server user accessing the object. Always check
     *                      permissions for this user.
     * @param pagingParams  - Parameters for paging through results
     * @param filterQuery   - Filter query for searching flows
     * @param orderByClause - Order-by clause for sorting flows
     * @param fieldsList    - List of fields to return in the response
     * @see com.elverel.api.rest.viewmodels.FlowRunType for a list of returned values.
     */
    public TsResponse getFlowRuns(RestApiVersion version,
                                   IAuthenticatedUser serverUser,
                                   PagingParams pagingParams,
                                   RestApiFilterQuery filterQuery,
                                   List<SortOrderClause> orderByClause,
                                   RestApiFieldsList fieldsList);

    /**
     * Gets the metadata for a connection for a specified flow.
     *
     * @param version
     * @param serverUser - The authenticated server user accessing the object. Always check
     *                   permissions for this user.
     * @param flowId     Id of the flow.
     */
    public TsResponse getFlowConnections(RestApiVersion version, IAuthenticatedUser serverUser, String flowId);

    /**
     * Updates the connection for a specified flow.
     *
     * @param version
     * @param serverUser          - The authenticated server user accessing the object. Always check permissions
     *                              for this user.
     * @param flowId              Id of the flow.
     * @param flowConnectionId    Id of the flow connection.
     * @param updatedConnection   Updated connection object.
     */

    public TsResponse updateFlowConnection(RestApiVersion version,
                                           IAuthenticatedUser serverUser,
                                           String flowId,
                                           String flowConnectionId,
                                           ConnectionType updatedConnection);
    /**
     * Gets all the permissions attached to a flow.
     *
     * @param serverUser    The authenticated server user accessing the object. Always check
     *                      permissions for this user.
     * @param flowId            Id of the flow in which to get the permissions.
     */
    public TsResponse getFlowPermissions(RestApiVersion version, IAuthenticatedUser serverUser, String flowId);

    /**
     * Publishes a flow.
     *
     * @param version       Version of REST API being used.
     * @param serverUser    The authenticated server user accessing the object. Always check
     *                      permissions for this user.
     * @param multipartFile The data of the flow to publish.
     * @param tsRequest     The metadata of the flow to publish.
     * @param params        Parameters of the request.
     * @param locale 		The users' locale 
     * @return The flow object representing the flow that was published.
     */
    public TsResponse publishFlow(RestApiVersion version,
    							IAuthenticatedUser serverUser,
                                MultipartFile multipartFile,
                                TsRequest tsRequest,
                                Map<String, String> params,
                                String projectId,
                                Locale locale) throws Exception;

    /**
     * Checks whether the given flow file can be published.
     * @param file - tfl file representing the flow
     * @return the result of the check
     */
    public TsResponse flowPublishCheck(IAuthenticatedUser serverUser, File file);

    /**
     * Returns the flow.
     *
     * @param serverUser The authenticated server user accessing the object. Always check permissions
     *                   for this user.
     * @param flowId         Id of the flow to download.
     * @param revisionNumber OPTIONAL: The revision of this flow to download.
     * @return a FileData object containing the file and the filename
     */
    public FileData downloadFlow(IAuthenticatedUser serverUser, String flowId, Integer revisionNumber);

    /**
     * Runs the specified flows.
     *
     * @param version    Version of REST API being used.
     * @param serverUser The authenticated server user accessing the object. Always check permissions
     *                   for this user.
     * @param runSpec    The FlowRunSpecType object that contains the flows to run (and their parameters) along with
     *                   the run mode.
     * @return A TsResponse containing the metadata for the asynchronous job that was started to run the flow.
     */
    public TsResponse runFlow(RestApiVersion version, IAuthenticatedUser serverUser, FlowRunSpecType runSpec);

    /**
     * Runs a flow using the request form of REST API versions before 3.14.
     */
    public TsResponse runFlowPre314(RestApiVersion version, IAuthenticatedUser serverUser, String flowId, List<String> outputSteps, String parametersJSON);

    /**
     * Manually runs a specified flow task.
     *
     * @param serverUser The authenticated server user accessing the object. Always check permissions
     *                   for this user.
     * @param flowTaskId Id of the flow task to run.
     * @return A TsResponse containing the metadata for the asynchronous job that was started to run the flow task.
     */
    public TsResponse runFlowTask(RestApiVersion version, IAuthenticatedUser serverUser, String flowTaskId);

    /**
     * Updates the specified flow's metadata.
     *
     * @param version
     * @param serverUser  The authenticated server user accessing the object. Always check permissions
     *                    for this user.
     * @param flowId      Id of the flow to update.
     * @param tsFlow    An object containing the new values of the fields to update.
     * @return The updated flow information.
     */
    public TsResponse updateFlow(RestApiVersion version, IAuthenticatedUser serverUser, String flowId, FlowType tsFlow);

    /**
     * Cancels a specific flow run by its id.
     *
     * @param version
     * @param serverUser The authenticated server user accessing the object. Always check permissions
     *                   for this user.
     * @param flowRunId  Id of the flow run to cancel.
     */
    public TsResponse cancelFlowRun(RestApiVersion version, IAuthenticatedUser serverUser, String flowRunId);

    /**
     * Removes the specified flow from the server.
     *
     * @param serverUser The authenticated server user accessing the object. Always check permissions
     *                   for this user.
     * @param flowId     Id of the flow to delete.
     */
    public void deleteFlow(IAuthenticatedUser serverUser, String flowId);
}
