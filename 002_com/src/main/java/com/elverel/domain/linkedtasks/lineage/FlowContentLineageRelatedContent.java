/*
 * Adapts one catalog asset, from either the downstream or the upstream linked-flows query, to a
 * related-content entry whose type is always "Flow". Each constructor sets only its own field, so
 * at most one of the two assets is held.
 */
package com.elverel.domain.linkedtasks.lineage;

import com.elverel.catalog.GetDownstreamLinkedFlowsByVizportalUrlIdQuery;
import com.elverel.catalog.GetUpstreamLinkedFlowsByVizportalUrlIdQuery;

public class FlowContentLineageRelatedContent implements IContentLineageRelatedContent {
  private GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Asset m_downstreamAsset;
  private GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Asset m_upstreamAsset;

  public FlowContentLineageRelatedContent(GetDownstreamLinkedFlowsByVizportalUrlIdQuery.Asset downstreamAsset) {
    m_downstreamAsset = downstreamAsset;
  }

  public FlowContentLineageRelatedContent(GetUpstreamLinkedFlowsByVizportalUrlIdQuery.Asset upstreamAsset) {
    m_upstreamAsset = upstreamAsset;
  }

  @Override
  public String getRelatedContentId() {
    // The downstream asset is checked first; the upstream one is read only when no downstream
    // asset was given.
    return m_downstreamAsset != null ? m_downstreamAsset.vizportalUrlId() : m_upstreamAsset.vizportalUrlId();
  }

  @Override
  public String getRelatedContentName() {
    return m_downstreamAsset != null ? m_downstreamAsset.name() : m_upstreamAsset.name();
  }

  @Override
  public String getRelatedContentType() {
    return "Flow";
  }
}
