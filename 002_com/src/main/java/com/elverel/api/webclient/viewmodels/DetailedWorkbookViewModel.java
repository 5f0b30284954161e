/*
 * Presents one workbook with its owner, last modifier, project and usage data for the web client.
 * Most getters read the workbook on each call, turning ids into decimal text and timestamps into
 * ISO 8601 strings. Links are built either by a helper or by filling the two format templates with
 * the site prefix, the workbook's repository URL and the default view id. The extract draft id
 * given to the constructor decides whether an extract-draft edit link exists; without one that
 * getter returns null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.commenting.utils.TimeFormats;
import com.elverel.api.webclient.util.VizportalLinkHelper;
import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.Collection;
import java.util.List;

/**
 * Response model for GetDetailedContent
 *
 */
public class DetailedWorkbookViewModel
{
    /**
     * Three slots in order: site prefix, repository URL, default view id; for example prefix
     * "/t/sales", repository URL "Budget" and view id "Sheet1" give
     * "/t/sales/authoring/Budget/Sheet1".
     */
    static final String EDIT_URL = "%s/authoring/%s/%s";
    /**
     * Adds a fourth slot for the extract draft id after the same three values used by EDIT_URL.
     */
    static final String EDIT_WITH_EXTRACT_DRAFT_URL = "%s/authoringExtractDraft/%s/%s/%s";

    final IWorkbook m_workbook;
    final UserViewModel m_owner;
    final UserViewModel m_modifiedByUser;
    final ProjectNameViewModel m_project;
    final boolean m_isFavorite;
    final String m_defaultViewId;
    final String m_thumbnailId;
    final String m_sitePrefix;
    final List<Long> m_hitsTimeSeries;
    final boolean m_extractDraftAvailable;
    final Integer m_extractDraftId;

    public DetailedWorkbookViewModel( IWorkbook workbook, UserViewModel owner, 
            UserViewModel modifiedByUser, ProjectNameViewModel project, boolean isFavorite,
            String defaultViewId, String thumbnailId, String sitePrefix, 
            List<Long> hitsTimeSeries, Integer extractDraftId)
    {
        m_workbook = workbook;
        m_owner = owner;
        m_modifiedByUser = modifiedByUser;
        m_project = project;
        m_isFavorite = isFavorite;
        m_defaultViewId = defaultViewId;
        m_thumbnailId = thumbnailId;
        m_sitePrefix = sitePrefix;
        m_hitsTimeSeries = hitsTimeSeries;
        // Derived from the draft id, true exactly when one was supplied, so the flag and the id
        // always agree.
        m_extractDraftAvailable = (extractDraftId != null);
        m_extractDraftId = extractDraftId;
    }

    public String getId()
    {
        return Integer.toString( m_workbook.getId());
    }
    
    public String getLuid()
    {
        return m_workbook.getLuid();
    }

    public String getName()
    {
        return m_workbook.getName();
    }

    public String getDescription()
    {
        return m_workbook.getDescription();
    }
    
    public Long getSize()
    {
        return m_workbook.getSize();
    }

    public String getCreatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_workbook.getCreatedAt());
    }

    public String getUpdatedAt()
    {
        return TimeFormats.ISO8601.formatDate( m_workbook.getUpdatedAt());
    }

    public String getLastRefreshedAt()
    {
        // The last refresh time is the workbook's extracts-updated timestamp, not its general
        // update time.
        return TimeFormats.ISO8601.formatDate( m_workbook.getExtractsUpdatedAt());
    }

    public boolean getDisplayTabs()
    {
        return m_workbook.getDisplayTabs();
    }

    public UserViewModel getOwner()
    {
        return m_owner;
    }

    public UserViewModel getModifiedByUser()
    {
        return m_modifiedByUser;
    }

    public ProjectNameViewModel getProject()
    {
        return m_project;
    }

    public String getRepositoryUrl()
    {
        return m_workbook.getRepositoryUrl();
    }

    public String getThumbnailUrl()
    {
        return VizportalLinkHelper.getWorkbookThumbnailUrl( m_workbook.getId(), m_thumbnailId);
    }

    public String getDownloadUrl()
    {
        return VizportalLinkHelper.getDownloadWorkbookUrl( m_workbook.getRepositoryUrl(), m_sitePrefix);
    }

    public String getEditUrl()
    {
        // String.format prints a null argument as the text "null", so a null prefix or default
        // view id ends up inside the path rather than failing.
        return String.format( EDIT_URL, m_sitePrefix, m_workbook.getRepositoryUrl(), m_defaultViewId);
    }

    public String getEditExtractDraftUrl()
    {
        // With the example values above and draft id 12 this gives
        // "/t/sales/authoringExtractDraft/Budget/Sheet1/12"; with no draft id supplied the method
        // returns null.
        if( m_extractDraftAvailable) {
            return String.format( EDIT_WITH_EXTRACT_DRAFT_URL, m_sitePrefix,
                    m_workbook.getRepositoryUrl(), m_defaultViewId, m_extractDraftId);
        }
        return null;
    }
    
    public boolean getHasExtracts()
    {
        return m_workbook.hasRefreshableExtracts();
    }
    
    public String getExtractEncryptionState()
    {
        // The encryption state is reported by its web client name rather than the enum constant.
        return m_workbook.getExtractEncryptionState().getWebClientName();
    }

    public boolean getExtractCreationPending()
    {
        return m_workbook.isExtractCreationPending();
    }

    public boolean getHasEncryptableExtracts()
    {
        return m_workbook.hasEncryptableExtracts();
    }

    public Collection<String> getTags()
    {
        return m_workbook.getTags();
    }

    public boolean isFavorite()
    {
        return m_isFavorite;
    }
    
    public Boolean getHasIncrementalExtract()
    {
        // Three-state result: null when the workbook has no refreshable extracts, otherwise
        // whether an incremental extract exists, so absence of extracts is distinguished from
        // false.
        if( m_workbook.hasRefreshableExtracts()) {
            return m_workbook.hasIncrementalExtract();
        }
        return null;
    }

    public List<Long> getHitsTimeSeries()
    {
        return m_hitsTimeSeries;
    }
}
