/*
 * Read-only view over one related item of a lineage result. Its getters pass through the id, name
 * and type of the wrapped object on each call, so that object must be non-null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.linkedtasks.lineage.IContentLineageRelatedContent;

public class ContentLineageRelatedContentViewModel
{
    private final IContentLineageRelatedContent m_relatedContent;

    public ContentLineageRelatedContentViewModel( IContentLineageRelatedContent relatedContent )
    {
        m_relatedContent = relatedContent;
    }

    public String getRelatedContentId()
    {
        return m_relatedContent.getRelatedContentId();
    }

    public String getRelatedContentName()
    {
        return m_relatedContent.getRelatedContentName();
    }

    public String getRelatedContentType()
    {
        return m_relatedContent.getRelatedContentType();
    }
}
