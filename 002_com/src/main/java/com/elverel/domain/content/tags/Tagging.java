/*
 * Exposes a persisted tagging entity through the ITagging interface, reading the id, tag, target
 * id and user id from the wrapped entity on each call.
 */
package com.elverel.domain.content.tags;

import com.elverel.domain.content.ContentType;

public class Tagging implements ITagging
{
    private final com.elverel.domain.content.tags.entity.Tagging m_entity;

    /**
     * The entity is held by reference, so changes made to it elsewhere show through this view.
     */
    public Tagging(com.elverel.domain.content.tags.entity.Tagging entity)
    {
        m_entity = entity;
    }

    @Override
    public int getId()
    {
        return m_entity.getId();
    }

    @Override
    public ITag getTag()
    {
        return (ITag) m_entity.getTag();
    }

    @Override
    public int getTargetId()
    {
        return m_entity.getTargetId();
    }

    @Override
    public ContentType getTargetType()
    {
        return null;

    }

    @Override
    public int getUserId()
    {
        return m_entity.getUserId();
    }

}
