/*
 * Exposes a flow draft's id, name, owner, timestamps and luid, and builds its download URL from
 * the draft luid, the site prefix and a file type chosen by whether the draft has packaged files.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.base.Strings;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.IFlowDraft;

/**
 * Payload for Flow draft response.
 */

public class DetailedFlowDraftViewModel {

  private final IFlowDraft m_flowDraft;
  private final String m_sitePrefix;

  public DetailedFlowDraftViewModel(IFlowDraft flowDraft,
                                    String sitePrefix) {
    m_flowDraft = flowDraft;
    m_sitePrefix = sitePrefix;
  }

  public String getId() {
    return Integer.toString(m_flowDraft.getId());
  }

  public String getName() {
    return m_flowDraft.getName();
  }

  public String getDownloadUrl() {
    // A null or empty packaged-files data id gives the TFL file type, and any non-empty id gives
    // TFLX. Either way the type's string value is what goes into the URL.
    String fileType = Strings.isNullOrEmpty(m_flowDraft.getPackagedFilesDataId()) ?
                IFlow.FileType.TFL.getValue() :
                IFlow.FileType.TFLX.getValue();
    return VizportalLinkHelper.getDownloadFlowDraftUrl(m_flowDraft.getLuid(), m_sitePrefix, fileType);
  }

  public String getOwnerId() {
    // The owner's integer id is returned as decimal text.
    return Integer.toString(m_flowDraft.getOwnerId());
  }

  public String getLastUpdatedAt() {
    return TimeFormats.ISO8601.formatDate(m_flowDraft.getUpdatedAt());
  }

  public String getCreatedAt() {
    return TimeFormats.ISO8601.formatDate(m_flowDraft.getCreatedAt());
  }

  public String getDraftLuid() {
    return m_flowDraft.getLuid();
  }
}
