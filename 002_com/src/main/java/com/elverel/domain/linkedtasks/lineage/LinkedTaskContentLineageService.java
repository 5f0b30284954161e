/*
 * Looks up linked-flow lineage for a flow in the data catalog and marks which related flows the
 * user may schedule. getContentLineage accepts only flows, builds a fresh catalog client for each
 * call, then runs either the downstream or the upstream query with site and user headers. The
 * first flow the query returns becomes the result's subject, and its linked flows become
 * relationship objects, each checked against the flow service for the run-flow action. Client
 * creation and query failures are wrapped in LinkedTasksLineageQueryException, and an empty query
 * result yields null rather than an empty result.
 */
package com.elverel.domain.linkedtasks.lineage;

import com.google.common.collect.Lists;
import com.elverel.catalog.CatalogApolloClient;
import com.elverel.catalog.GetDownstreamLinkedFlowsByVizportalUrlIdQuery;
import com.elverel.catalog.GetUpstreamLinkedFlowsByVizportalUrlIdQuery;
import com.elverel.datacatalogclient.DataCatalogClientFactory;
import com.elverel.datacatalogclient.DataCatalogClientFactoryException;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LinkedTaskContentLineageService implements ILinkedTaskContentLineageService {
  private final IFlowService m_flowService;
  private DataCatalogClientFactory m_dataCatalogClientFactory;
  /**
   * Single-action list passed to canPerformAction; being allowed to run a flow is what counts as
   * permission to schedule it here.
   */
  private static final List<ContentAction> RUNFLOWACTION = Lists.newArrayList(ContentAction.RUN_FLOW);

  @Autowired
  public LinkedTaskContentLineageService(IFlowService flowService, DataCatalogClientFactory dataCatalogClientFactory) {
    m_dataCatalogClientFactory = dataCatalogClientFactory;
    m_flowService = flowService;
  }

  /**
   * Any type other than Flow throws the unchecked UnsupportedOperationException, not the declared
   * LinkedTasksLineageQueryException.
   */
  public IContentLineageResult getContentLineage(IAuthenticatedUser user, ILinkedTaskStep.ContentType contentType, int contentId,
                                                 LineageRelationshipType relationshipType) throws LinkedTasksLineageQueryException {
    if (!contentType.equals(ILinkedTaskStep.ContentType.Flow)) {
      throw new UnsupportedOperationException(String.format("Retrieving content lineage for type %s is not yet supported", contentType));
    }
    return getFlowLineage(user, contentId, relationshipType);
  }

  /**
   * A new catalog client is created for every request, and any exception while creating it,
   * checked or not, is wrapped. Every relationship type other than Downstream takes the upstream
   * branch.
   */
  private IContentLineageResult getFlowLineage(IAuthenticatedUser user, int flowId, LineageRelationshipType relationshipType) throws LinkedTasksLineageQueryException {
    CatalogApolloClient catalogApolloClient;
    try {
      catalogApolloClient = createCatalogApolloClient();
    } catch (Exception ex) {
      throw new LinkedTasksLineageQueryException(ex);
    }
    if (relationshipType.equals(LineageRelationshipType.Downstream)) {
      return getDownstreamContentLineageResult(user, flowId, catalogApolloClient);
    } else {
      return getUpstreamContentLineageResult(user, flowId, catalogApolloClient);
    }
  }

  /**
   * Sends the flow id as a string; a null or empty list returns null, so callers must handle a
   * missing result.
   */
  private IContentLineageResult getUpstreamContentLineageResult(IAuthenticatedUser user, int flowId,
                                                                CatalogApolloClient catalogApolloClient) throws LinkedTasksLineageQueryException {
    List<GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Flow> flowList;
    try {
      flowList = catalogApolloClient.getUpstreamLinkedFlowsByVizportalUrlId(createHeaders(user),
              String.valueOf(flowId));
    } catch (Exception ex) {
      throw new LinkedTasksLineageQueryException(ex);
    }
    if (flowList == null || flowList.size() == 0) {
      return null;
    }
    // Only the first returned flow is used and any further entries are ignored; the result's
    // downstream list is left empty.
    GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Flow currentFlow = flowList.get(0);
    // Converts the catalog's string id back to an int, so the result id comes from the catalog
    // rather than from the flowId argument.
    return new ContentLineageResult(Integer.valueOf(currentFlow.vizportalUrlId()), Collections.emptyList(), getUpstreamFlowContent(user, currentFlow.upstreamLinkedFlows()));
  }

  /**
   * Mirror of the upstream method, with the same error wrapping and null-on-empty rule, but here
   * the upstream list is left empty.
   */
  private ContentLineageResult getDownstreamContentLineageResult(IAuthenticatedUser user, int flowId, CatalogApolloClient catalogApolloClient) throws LinkedTasksLineageQueryException {
    List<GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Flow> flowList;
    try {
      flowList = catalogApolloClient.getDownstreamLinkedFlowsByVizportalUrlId(createHeaders(user),
              String.valueOf(flowId));
    } catch (Exception ex) {
      throw new LinkedTasksLineageQueryException(ex);
    }
    if (flowList == null || flowList.size() == 0) {
      return null;
    }
    GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Flow currentFlow = flowList.get(0);
    return new ContentLineageResult(Integer.valueOf(currentFlow.vizportalUrlId()), getDownstreamFlowContent(user, currentFlow.downstreamLinkedFlows()), Collections.emptyList());
  }

  /**
   * Builds an assetId-to-asset map over the whole list so each relationship can resolve its
   * fromEdges among the flows of the same query; Collectors.toMap throws IllegalStateException if
   * two flows share an assetId.
   */
  private List<IContentLineageRelationship> getDownstreamFlowContent(IAuthenticatedUser user, List<GetDownstreamLinkedFlowsByVizportalUrlIdQuery.DownstreamLinkedFlow> downstreamFlowList) {
    Map<String, GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Asset> assetIdToNameMap = downstreamFlowList.stream()
            .collect(Collectors.toMap(flow -> flow.assetId(), flow -> flow.asset()));
    // Each flow becomes one relationship in list order, at the cost of one permission check per
    // flow.
    return downstreamFlowList.stream()
            .map(flow -> mapToFlowContentAndMarkAsAuthorizedOrNot(user, flow, assetIdToNameMap))
            .collect(Collectors.toList());
  }

  /**
   * Upstream twin of the method above, with the same map and duplicate-key behaviour.
   */
  private List<IContentLineageRelationship> getUpstreamFlowContent(IAuthenticatedUser user, List<GetUpstreamLinkedFlowsByVizportalUrlIdQuery.UpstreamLinkedFlow> upstreamFlowList) {
    Map<String, GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Asset> assetIdToNameMap = upstreamFlowList.stream()
            .collect(Collectors.toMap(flow -> flow.assetId(), flow -> flow.asset()));
    return upstreamFlowList.stream()
            .map(flow -> mapToFlowContentAndMarkAsAuthorizedOrNot(user, flow, assetIdToNameMap))
            .collect(Collectors.toList());
  }

  /**
   * Overloaded by flow type; the permission check runs on the related flow's own id before the
   * relationship is built.
   */
  private IContentLineageRelationship mapToFlowContentAndMarkAsAuthorizedOrNot(IAuthenticatedUser user, GetUpstreamLinkedFlowsByVizportalUrlIdQuery.UpstreamLinkedFlow upstreamFlow,
                                                                               Map<String, GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Asset> upstreamFlowsMap) {
    FlowContentLineageRelationship flowContent = new FlowContentLineageRelationship(upstreamFlow,
            canScheduleFlow(user, upstreamFlow.asset().vizportalUrlId()),
            upstreamFlowsMap);
    return flowContent;
  }

  private IContentLineageRelationship mapToFlowContentAndMarkAsAuthorizedOrNot(IAuthenticatedUser user, GetDownstreamLinkedFlowsByVizportalUrlIdQuery.DownstreamLinkedFlow downstreamFlow,
                                                                               Map<String, GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Asset> downstreamFlowsMap) {
    FlowContentLineageRelationship flowContent = new FlowContentLineageRelationship(downstreamFlow,
            canScheduleFlow(user, downstreamFlow.asset().vizportalUrlId()),
            downstreamFlowsMap);
    return flowContent;
  }

  /**
   * The id from the catalog is parsed to an int, so "17" becomes 17; a non-numeric id throws
   * NumberFormatException.
   */
  private boolean canScheduleFlow(IAuthenticatedUser user, String vizportalUrlId) {
    return m_flowService.canPerformAction(user, RUNFLOWACTION,  Integer.valueOf(vizportalUrlId));

  }

  /**
   * A new map on each call carries the user's site and user ids as decimal strings, so site 3 and
   * user 12 give "3" and "12".
   */
  private Map<String, String> createHeaders(IAuthenticatedUser user) {
    Map<String, String> headers = new HashMap<>();
    headers.put("site-id", Integer.toString(user.getSiteId()));
    headers.put("user-id", Integer.toString(user.getUserId()));
    return headers;
  }

  /**
   * Argument order matters: cert, key file, key password, key alias, then client id. A
   * DataCatalogClientFactoryException propagates to getFlowLineage, which wraps it.
   */
  private CatalogApolloClient createCatalogApolloClient() throws DataCatalogClientFactoryException {
    CatalogApolloClient catalogApolloClient = m_dataCatalogClientFactory.createCatalogApolloClient(
            DataCatalogClientConstants.LINKEDTASKS_CERT,
            DataCatalogClientConstants.LINKEDTASKS_KEY_FILE,
            DataCatalogClientConstants.LINKEDTASKS_KEY_PASSWORD,
            DataCatalogClientConstants.LINKEDTASKS_KEY_ALIAS,
            DataCatalogClientConstants.LINKEDTASKS_CLIENT_ID);
    return catalogApolloClient;
  }

}
