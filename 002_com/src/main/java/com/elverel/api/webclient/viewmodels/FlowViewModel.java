/*
 * Exposes one IFlow through string-valued getters and adds what the flow itself does not carry: a
 * thumbnail URL, data quality indicators, relevant parameters and draft details. Getters that draw
 * on the flow read it on every call instead of caching, turning integer ids into decimal strings
 * and dates into ISO 8601 text. Where a flow call may throw Commons Lang's
 * NotImplementedException, the getter returns null, so a flow type without that feature yields an
 * absent value rather than an error. The draft status decides whether the published id and LUID
 * are shown.
 */
package com.elverel.api.webclient.viewmodels;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.domain.content.flows.IFlow;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;

public class FlowViewModel {
    final IFlow m_flow;
    final String m_thumbnailUrl;
    final List<DataQualityIndicatorViewModel> m_dataQualityIndicatorViewModels;
    final List<FlowParameterViewModel> m_relevantParameters;
    private final String m_draftId;
    private final String m_draftLuid;
    private final ContentViewModel.DraftStatus m_draftStatus;

    /**
     * Builds a view for a plain flow with no thumbnail, indicators, parameters or draft ids and
     * status NONE, so getId and getLuid return the flow's values and getDraftStatus returns
     * "NONE".
     */
    public FlowViewModel(final IFlow flow) {
        this(flow, null, null, null, null, null, ContentViewModel.DraftStatus.NONE);
    }

    public FlowViewModel(final IFlow flow,
                         final String thumbnailUrl,
                         final List<DataQualityIndicatorViewModel> indicatorViewModels,
                         final List<FlowParameterViewModel> relevantParameters,
                         final String draftId,
                         final String draftLuid,
                         final ContentViewModel.DraftStatus draftStatus) {
        // Guava throws NullPointerException here, so the getters can dereference m_flow without
        // checks; every other argument may be null.
        Preconditions.checkNotNull(flow);
        m_flow = flow;
        m_thumbnailUrl = thumbnailUrl;
        m_dataQualityIndicatorViewModels = indicatorViewModels;
        m_relevantParameters = relevantParameters;
        m_draftId = draftId;
        m_draftLuid = draftLuid;
        m_draftStatus = draftStatus;
    }

    public String getId() {
        // An unpublished draft has no published identity, so its id is withheld. Any other status,
        // including NONE, falls through to the flow's numeric id, so 42 becomes "42".
        if (ContentViewModel.DraftStatus.UNPUBLISHED == m_draftStatus) {
            return null;
        }
        return Integer.toString(m_flow.getId());
    }

    public String getLuid() {
        if (ContentViewModel.DraftStatus.UNPUBLISHED == m_draftStatus) {
            return null;
        }
        return m_flow.getLuid();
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

    public String getOwnerId() {
        return Integer.toString(m_flow.getOwnerId());
    }

    public String getProjectId() {
        // The parent project id is boxed and may be null; null is passed through instead of being
        // converted.
        Integer projectId = m_flow.getParentProjectId();
        return projectId == null ? null : Integer.toString(projectId);
    }

    public String getSize() {
        try {
            return Long.toString(m_flow.getSize());
        } catch (NotImplementedException e) {
            // If it's not implemented, there's no size to give.
            return null;
        }
    }

    public Collection<String> getTags() {
        return m_flow.getTags();
    }

    public FlowUsageInfoViewModel getUsageInfo() {
        try {
            // getFavoritesInfo is called twice, once for the null test and once for the wrapper,
            // and a null result gives null usage info.
            return m_flow.getFavoritesInfo() == null ? null : new FlowUsageInfoViewModel(m_flow.getFavoritesInfo());
        } catch (NotImplementedException e) {
            // If it's not implemented, there's no usage info.
            return null;
        }
    }

    public String getFileType() {
        try {
            return m_flow.getFileType().getValue();
        } catch (NotImplementedException ex) {
            return null;
        }
    }

    public List<String> getFailedFlowOutputStepRunIds() {
        try {
            // Null entries are dropped and the rest become decimal strings, so [3, null, 7] yields
            // ["3", "7"]. A null list yields null, not an empty list.
            return m_flow.getFailedFlowOutputStepRunIds() == null ?
                    null : m_flow.getFailedFlowOutputStepRunIds()
                    .stream()
                    .filter(Objects::nonNull)
                    .map(id -> Integer.toString(id))
                    .collect(Collectors.toList());
        } catch (NotImplementedException ex) {
            return null;
        }
    }

    public String getThumbnailUrl() {
        return m_thumbnailUrl;
    }

    public List<DataQualityIndicatorViewModel> getDataQualityIndicators() {
        return m_dataQualityIndicatorViewModels;
    }

    public String getExtractEncryptionState() {
        try {
            return m_flow.getExtractEncryptionState().getWebClientName();
        } catch (NotImplementedException ex) {
            return null;
        }
    }

    public String getDraftId() {
        // An empty draft id is reported as null, so callers see a single absent value whether the
        // constructor got null or "".
        return Strings.emptyToNull(m_draftId);
    }

    public String getDraftLuid() {
        return Strings.emptyToNull(m_draftLuid);
    }

    public String getDraftStatus() {
        // Returns the enum constant's name, such as "UNPUBLISHED" or "NONE".
        return m_draftStatus.name();
    }

    public List<FlowParameterViewModel> getRelevantParameters() {
        return m_relevantParameters;
    }
}
