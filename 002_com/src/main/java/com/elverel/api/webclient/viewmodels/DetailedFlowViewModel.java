/*
 * Combines a flow with its owner, project, draft, relevant parameters, quality indicators and a
 * thumbnail URL, all supplied at construction. Getters read ids, dates, tags, file type and
 * extract state from the flow on each call. They also derive a download URL, a graph-image URL and
 * a draft status. The graph-image update time given to the constructor goes into the graph-image
 * URL.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.base.Strings;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.domain.content.flows.IFlow;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Payload for Webclient Browse page RHS flow info.
 */
public class DetailedFlowViewModel {
  final IFlow m_flow;
  final UserViewModel m_owner;
  final ProjectNameViewModel m_project;
  final String m_sitePrefix;
  final boolean m_isFavorited;
  final String m_thumbnailUrl;
  final List<DataQualityIndicatorViewModel> m_dataQualityIndicatorViewModels;
  final FlowDraftViewModel m_flowDraftViewModel;
  final List<FlowParameterViewModel> m_relevantParameters;
  final boolean m_containsParameters;
  /**
   * Assigned only in the constructor; passed to the graph-image URL builder.
   */
  private Date m_graphImageUpdatedAt;

  public DetailedFlowViewModel(IFlow flow,
                               UserViewModel owner,
                               ProjectNameViewModel project,
                               String sitePrefix,
                               boolean isFavorited,
                               Date graphImageUpdatedAt,
                               String thumbnailUrl,
                               List<DataQualityIndicatorViewModel> dataQualityIndicatorViewModels,
                               FlowDraftViewModel flowDraftViewModel,
                               List<FlowParameterViewModel> relevantParameters,
                               boolean containsParameters) {
    m_flow = flow;
    m_owner = owner;
    m_project = project;
    m_sitePrefix = sitePrefix;
    m_isFavorited = isFavorited;
    m_graphImageUpdatedAt = graphImageUpdatedAt;
    m_thumbnailUrl = thumbnailUrl;
    m_dataQualityIndicatorViewModels = dataQualityIndicatorViewModels;
    m_flowDraftViewModel = flowDraftViewModel;
    m_relevantParameters = relevantParameters;
    m_containsParameters = containsParameters;
  }

  public String getId() {
    return Integer.toString(m_flow.getId());
  }

  public String getName() {
    return m_flow.getName();
  }

  public String getDescription() {
    return m_flow.getDescription();
  }

  public String getCreatedAt() {
    return TimeFormats.ISO8601.formatDate(m_flow.getCreatedAt());
  }

  public String getUpdatedAt() {
    return TimeFormats.ISO8601.formatDate(m_flow.getUpdatedAt());
  }

  public UserViewModel getOwner() {
    return m_owner;
  }

  public ProjectNameViewModel getProject() {
    return m_project;
  }

  public String getDownloadUrl() {
    // Any file type other than TFLX, including null, maps to the TFL value, because the comparison
    // is by identity against TFLX.
    String flowFileType = m_flow.getFileType() == IFlow.FileType.TFLX ? IFlow.FileType.TFLX.getValue() : IFlow.FileType.TFL.getValue();
    String downloadFlowUrl  = VizportalLinkHelper.getDownloadFlowUrl(m_flow.getLuid(), m_sitePrefix, flowFileType);
    return downloadFlowUrl;
  }

  public String getFlowGraphImageUrl() {
    // With no graph image id, null or empty, an empty string is returned rather than null and no
    // URL is built.
    if (Strings.isNullOrEmpty(m_flow.getGraphImageId())) {
      return "";
    }
    // The flow id is turned into text by concatenation, e.g. id 17 gives "17".
    return VizportalLinkHelper.getDownloadFlowGraphImageUrl("" + m_flow.getId(), m_sitePrefix, m_graphImageUpdatedAt);
  }

  public String getThumbnailUrl() {
    return m_thumbnailUrl;
  }

  public boolean isFavorite() {
    return m_isFavorited;
  }

  public Collection<String> getTags() {
    return m_flow.getTags();
  }

  public String getFileType() {
    // Unlike getDownloadUrl, this calls getValue on the file type directly, so it needs a non-null
    // file type.
    return m_flow.getFileType().getValue();
  }

  public String getDocumentVersion() {
    return m_flow.getDocumentVersion();
  }

  // Data quality indicators
  public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
    return m_dataQualityIndicatorViewModels;
  }

  public boolean getHasExtracts() {
    // Boolean.TRUE.equals makes a null extract flag read as false rather than throwing on
    // unboxing.
    return Boolean.TRUE.equals(m_flow.getDataEngineExtracts());
  }

  public boolean getHasEncryptableExtracts() {
    return m_flow.hasEncryptableExtracts();
  }

  public String getExtractEncryptionState() {
    return m_flow.getExtractEncryptionState().getWebClientName();
  }

  public String getLuid() {
    return m_flow.getLuid();
  }

  public String getDraftStatus() {
    // The missing draft is checked first, so a flow with a negative id but no draft still gives
    // NONE. With a draft and id -1 the result is "UNPUBLISHED", and with a draft and id 5 it is
    // "UNPUBLISHED_CHANGES"; the enum constant's name is returned.
    ContentViewModel.DraftStatus status;
    if (m_flowDraftViewModel == null) {
      status = ContentViewModel.DraftStatus.NONE;
    } else if (m_flow.getId() < 0) {
      // a negative flow id means there is no published flow for the draft
      status = ContentViewModel.DraftStatus.UNPUBLISHED;
    } else {
      status = ContentViewModel.DraftStatus.UNPUBLISHED_CHANGES;
    }
    return status.name();
  }

  public FlowDraftViewModel getFlowDraft() {
    return m_flowDraftViewModel;
  }

  public List<FlowParameterViewModel> getRelevantParameters() {
    return m_relevantParameters;
  }

  public boolean getContainsParameters() {
    // The flag comes from the caller and is not computed from whether the relevant-parameters list
    // is empty.
    return m_containsParameters;
  }

}
