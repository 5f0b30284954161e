/*
 * Wraps a lineage result and exposes its content id and the relationships of one direction as view
 * models.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.linkedtasks.lineage.IContentLineageRelationship;
import com.elverel.domain.linkedtasks.lineage.IContentLineageResult;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ContentLineageViewModel
{
    private IContentLineageResult m_flowLineage;

    public ContentLineageViewModel( IContentLineageResult flowLineage )
    {
        m_flowLineage = flowLineage;
    }

    public int getId()
    {
        return m_flowLineage.getContentId();
    }

    /**
     * Uses the downstream relationships when there are any, otherwise the upstream ones, never
     * both. For example, two downstream and three upstream yield only the two downstream. A new
     * list is built on every call.
     */
    public List<ContentLineageRelationshipViewModel> getContentLineageRelationships()
    {
        Stream<IContentLineageRelationship> stream;

        if ( !m_flowLineage.getDownstream().isEmpty() )
        {
            stream = m_flowLineage.getDownstream().stream();
        }
        else
        {
            stream = m_flowLineage.getUpstream().stream();
        }

        return stream.map( a -> new ContentLineageRelationshipViewModel( a ) ).collect( Collectors.toList() );
    }

    /**
     * Always returns false.
     */
    public boolean getBackfillRunning()
    {
        return false;
    }
}
