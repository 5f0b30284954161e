/*
 * Holds one content item's lineage result: its id plus the upstream and downstream relationship
 * lists, which the getters return exactly as the constructor received them.
 */
package com.elverel.domain.linkedtasks.lineage;

import java.util.List;

public class ContentLineageResult implements IContentLineageResult {
  private final List<IContentLineageRelationship> m_upstreamContent;
  private final List<IContentLineageRelationship> m_downstreamContent;
  private final int m_flowId;

  /**
   * The argument order is downstream before upstream, the reverse of the field order; the lineage
   * service passes an empty list for whichever direction it did not query.
   */
  public ContentLineageResult(int contentId,
                             List<IContentLineageRelationship> downStream, List<IContentLineageRelationship> upstream) {
    m_flowId = contentId;
    m_downstreamContent = downStream;
    m_upstreamContent = upstream;
  }

  @Override
  public int getContentId() {
    return m_flowId;
  }

  @Override
  public List<IContentLineageRelationship> getUpstream() {
    return m_upstreamContent;
  }

  @Override
  public List<IContentLineageRelationship> getDownstream() {
    return m_downstreamContent;
  }
}
