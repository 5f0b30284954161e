/*
 * Wraps a domain container for REST output: the id is the container's LUID turned into a string
 * with toString, and the name and description pass through unchanged.
 */
package com.elverel.api.rest.impl;

import com.elverel.domain.containerservice.IContainer;

public class RestApiContainerAdapter
{
    private IContainer m_container;

    public RestApiContainerAdapter(IContainer container)
    {
        m_container = container;
    }

    public static RestApiContainerAdapter adaptContainer(IContainer container)
    {
        return new RestApiContainerAdapter(container);
    }

    public String getId()
    {
        return m_container.getLuid().toString();
    }

    public String getName()
    {
        return m_container.getName();
    }

    public String getDescription()
    {
        return m_container.getDescription();
    }
}
