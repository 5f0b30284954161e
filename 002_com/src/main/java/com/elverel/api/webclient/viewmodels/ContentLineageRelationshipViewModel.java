/*
 * Wraps one lineage relationship and exposes its id, type, name, relationship type and schedule
 * permission. It also turns the relationship's related items into view models.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.linkedtasks.lineage.IContentLineageRelationship;
import com.elverel.domain.linkedtasks.lineage.ILinkedTaskContentLineageService;

import java.util.List;
import java.util.stream.Collectors;

public class ContentLineageRelationshipViewModel
{
    private final IContentLineageRelationship m_contentRelationship;
    private List<ContentLineageRelatedContentViewModel> m_relatedContent;

    public ContentLineageRelationshipViewModel( IContentLineageRelationship flowContent )
    {
        m_contentRelationship = flowContent;
        // Runs once, so getRelatedContent returns this snapshot and later changes to the wrapped
        // relationship's related contents do not show up in it.
        convertRelatedContentToViewModel();
    }

    private void convertRelatedContentToViewModel()
    {
        // Builds a new list with one view model per related item, in source order.
        m_relatedContent = m_contentRelationship.getRelatedContents().stream().map( a -> new ContentLineageRelatedContentViewModel( a ) ).collect( Collectors.toList() );
    }

    public String getContentId()
    {
        // String.valueOf gives the id as text, e.g. 7 becomes "7".
        return String.valueOf( m_contentRelationship.getId() );
    }

    public String getContentType()
    {
        return m_contentRelationship.getContentType();
    }

    public List<ContentLineageRelatedContentViewModel> getRelatedContent()
    {
        return m_relatedContent;
    }

    public ILinkedTaskContentLineageService.LineageRelationshipType getLineageRelationshipType()
    {
        return m_contentRelationship.getLineageRelationshipType();
    }

    /**
     * Reads the relationship's permission to schedule.
     */
    public boolean getUserHasRunPermissions()
    {
        return m_contentRelationship.getHasPermissionToSchedule();
    }

    public String getContentName()
    {
        return m_contentRelationship.getName();
    }

    /**
     * Always returns true, whatever the wrapped relationship holds.
     */
    public boolean getLinkedTasksAreNotEnabled()
    {
        return true;
    }
}
