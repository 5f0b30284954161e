/*
 * Adapts an IProject to the IContainer interface, so a project can be passed wherever a generic
 * container is expected. Every getter reads the wrapped project on each call. The container type
 * is always PROJECT, and the LUID-typed site and owner getters return null, so the integer ids are
 * the usable references.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;

import java.util.Date;
import java.util.UUID;

/**
 * Class wrapping an IProject to implement IContainer
 */
public class ProjectContainer implements IContainer
{
	private final IProject m_project;

	public ProjectContainer(IProject project)
	{
		m_project = project;
	}

	@Override
	public int getId()
	{
		return m_project.getId();
	}

	public UUID getLuid()
	{
		// The stored string is parsed on every call, and a value not in UUID form makes fromString
		// throw IllegalArgumentException.
		return UUID.fromString(m_project.getLuid());
	}

	public String getName()
	{
		return m_project.getName();
	}

	public UUID getSiteLuid()
	{
		return null; // siteId and ownerId are not LUID
	}

	public int getSiteId()
	{
		return m_project.getSiteId();
	}

	public UUID getOwnerLuid()
	{
		return null; // siteId and ownerId are not LUID
	}

	public int getOwnerId()
	{
		return m_project.getOwnerId();
	}

	public String getDescription()
	{
		return m_project.getDescription();
	}

	@Override
	public ContainerType getContainerType()
	{
		return ContainerType.PROJECT;
	}

	public Date getCreatedAt()
	{
		return m_project.getCreatedAt();
	}

	public IProject getProject()
	{
		return m_project;
	}
}
