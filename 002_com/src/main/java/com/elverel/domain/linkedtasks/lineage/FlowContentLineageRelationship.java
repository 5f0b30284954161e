/*
 * Wraps one linked flow from a catalog lineage query, either downstream or upstream, as a lineage
 * relationship. Each public constructor first records the permission flag and direction through
 * the private constructor. It then keeps the flow and eagerly turns the flow's fromEdges asset ids
 * into related-content entries, looking each id up in a map of assets from the same query. The
 * identity getters read from whichever flow was set.
 */
package com.elverel.domain.linkedtasks.lineage;

import com.google.common.collect.Lists;
import com.elverel.catalog.GetDownstreamLinkedFlowsByVizportalUrlIdQuery;
import com.elverel.catalog.GetUpstreamLinkedFlowsByVizportalUrlIdQuery;
import com.elverel.domain.linkedtasks.ILinkedTaskStep;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class FlowContentLineageRelationship implements IContentLineageRelationship {
  private GetDownstreamLinkedFlowsByVizportalUrlIdQuery.DownstreamLinkedFlow m_downstreamFlow;
  private GetUpstreamLinkedFlowsByVizportalUrlIdQuery.UpstreamLinkedFlow m_upstreamFlow;
  private final boolean m_hasPermissionToSchedule;
  private final ILinkedTaskContentLineageService.LineageRelationshipType m_relationshipType;
  private List<IContentLineageRelatedContent> m_relatedContents;

  /**
   * Used for downstream results; each fromEdges id is resolved through downstreamFlowsMap into a
   * FlowContentLineageRelatedContent.
   */
  public FlowContentLineageRelationship(GetDownstreamLinkedFlowsByVizportalUrlIdQuery.DownstreamLinkedFlow downstreamFlow,
                                        boolean hasPermissionToSchedule,
                                        Map<String, GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Asset> downstreamFlowsMap) {
    this(hasPermissionToSchedule, ILinkedTaskContentLineageService.LineageRelationshipType.Downstream);
    m_downstreamFlow = downstreamFlow;
    m_relatedContents = getRelatedContents(downstreamFlow.fromEdges(),
        assetId -> new FlowContentLineageRelatedContent(downstreamFlowsMap.get(assetId)));
  }

  /**
   * Upstream counterpart of the constructor above, resolving edges through upstreamFlowsMap.
   */
  public FlowContentLineageRelationship(GetUpstreamLinkedFlowsByVizportalUrlIdQuery.UpstreamLinkedFlow upstreamFlow,
                                        boolean hasPermissionToSchedule,
                                        Map<String, GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Asset> upstreamFlowsMap) {
    this(hasPermissionToSchedule, ILinkedTaskContentLineageService.LineageRelationshipType.Upstream);
    m_upstreamFlow = upstreamFlow;
    m_relatedContents = getRelatedContents(upstreamFlow.fromEdges(),
        assetId -> new FlowContentLineageRelatedContent(upstreamFlowsMap.get(assetId)));
  }

  /**
   * Produces one entry per edge, in edge order; repeated ids yield repeated entries, and an empty
   * edge list yields an empty, mutable list.
   */
  private List<IContentLineageRelatedContent> getRelatedContents(List<String> edges, Function<String, IContentLineageRelatedContent> mapFunc) {
    List<IContentLineageRelatedContent> relatedContents = Lists.newArrayList();
    for (String assetId : edges) {
      relatedContents.add(mapFunc.apply(assetId));
    }
    return relatedContents;
  }

  /**
   * Sets the two final fields; the public constructors call it first through this(...) because
   * Java requires a delegating constructor call to come before any other statement.
   */
  private FlowContentLineageRelationship(boolean hasPermissionToSchedule,
                                         ILinkedTaskContentLineageService.LineageRelationshipType relationshipType) {
    m_hasPermissionToSchedule = hasPermissionToSchedule;
    m_relationshipType = relationshipType;
  }

  @Override
  public int getId() {
    // Parses the asset's vizportalUrlId, so "42" becomes 42; a non-numeric id throws
    // NumberFormatException.
    return Integer.valueOf(m_downstreamFlow == null ? m_upstreamFlow.asset().vizportalUrlId() : m_downstreamFlow.asset().vizportalUrlId());
  }

  @Override
  public String getName() {
    return m_downstreamFlow == null ? m_upstreamFlow.asset().name() : m_downstreamFlow.asset().name();
  }

  @Override
  public List<IContentLineageRelatedContent> getRelatedContents() {
    return m_relatedContents;
  }

  @Override
  public boolean getHasPermissionToSchedule() {
    return m_hasPermissionToSchedule;
  }

  /**
   * Reports which public constructor built this object: Downstream or Upstream.
   */
  public ILinkedTaskContentLineageService.LineageRelationshipType getLineageRelationshipType() {
    return m_relationshipType;
  }

  @Override
  public String getContentType() {
    // Returns the enum constant's string form, independent of the wrapped flow.
    return ILinkedTaskStep.ContentType.Flow.toString();
  }

}
