package com.elverel.domain.content.projects;

import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

/**
 * Read-only view of a project entity. Every property is read from the entity on each call, so
 * values follow the entity's current state.
 */
public class Project implements IProject, IContentItemWithProjectId {

  private final com.elverel.domain.content.projects.entity.Project m_entity;

  /**
   * Creates a project backed by the given project entity.
   */
  public Project(com.elverel.domain.content.projects.entity.Project entity){
    // The entity is not checked. A null entity fails with NullPointerException on the first getter
    // call, not here.
    m_entity = entity;
  }

  /**
   * Gets the system id of the project.
   */
  @Override
	public int getId() {
    return m_entity.getId();
  }

  /**
   * Gets the id of the site that's tied with the project.
   */
  @Override
  public int getSiteId() {
    return m_entity.getSiteId();
  }

  @Override
  public ContentType getType(){
    return ContentType.PROJECT;
  }

  /**
   * Gets the name of the project.
   */
  @Override
  public String getName() {
    return m_entity.getName();
  }

  /**
   * Gets the description of the project.
   */
  @Override
	public String getDescription() {
    return m_entity.getDescription();
  }

  /**
   * Gets the system id of the owner (user) of the project.
   */
  @Override
  public int getOwnerId() {
    return m_entity.getOwnerId();
  }

  /**
   * Gets the date that the project was created.
   */
  @Override
	public Date getCreatedAt() {
    return this.m_entity.getCreatedAt();
  }

  /**
   * Gets the date that the project was last updated.
   */
  @Override
  public Date getUpdatedAt() {
    return this.m_entity.getUpdatedAt();
  }

  /**
   * Gets the LUID of the project.
   */
  @Override
  public String getLuid() {
    return m_entity.getLuid();
  }

  public boolean isActive(){
    return m_entity.isActive();
  }

  /**
   * Returns the backing entity itself, so changes made through it show in this view.
   */
  public Object getStructuralObject() {
    return m_entity;
  }

  /**
   * Gets whether this is the system-controlled default project.
   */
  @Override
  public boolean isDefaultProject() {
    // Default project means the entity's system-controlled flag. Nothing else is checked.
    return m_entity.isSystemControlled();
  }

  @Override
  public boolean isControlledPermissionsEnabled() {
    return m_entity.isControlledPermissionsEnabled();
  }

  @Override
  public boolean isNestedProjectsPermissionsIncluded() {
    return m_entity.isNestedProjectsPermissionsIncluded();
  }

  /**
   * Gets the system id of the parent project that this project belongs to.
   */
	@Deprecated
  public Integer getParentProjectId() {
    return m_entity.getParentProjectId();
  }

  /**
   * Returns the same value as the deprecated getParentProjectId.
   */
  @Override
  public Integer getParentProjectIdLegacy() {
    return m_entity.getParentProjectId();
  }

  /**
   * Gets the LUID of the parent project.
   * @return the LUID; {@code null} if this project has no parent project
   */
	@Deprecated
  public String getParentProjectLuid() {
    // Null parent project gives null. It is not an empty string.
    return m_entity.getParentProject() != null
        ? m_entity.getParentProject().getLuid() : null;
  }

  /**
   * {@code true} if this project has no parent project.
   */
  @Override
	@Deprecated
  public boolean isTopLevelProject() {
    // A null parent id is the only test for top level.
    return getParentProjectIdLegacy() == null;
  }

  /**
   * Projects carry no tags; always returns an empty collection.
   */
	public Collection<String> getTags() {
    return Collections.emptyList();
  }

  public String getContainerName() {
    // Always null. Projects have no container name here.
    return null;
  }

  public ContainerType getContainerType() {
    return ContainerType.Project;
  }

  public Integer getContainerOwnerId() {
    return getOwnerId();
  }

  public Long getFavoritesTotal() {
    // Always throws. Callers holding a Project must not ask it for a favorites total.
    throw new NotImplementedException("getFavoritesTotal is not implemented for a non-Solr type.");
  }

  public String getUri() {
    // Built from ids, not luids. For example, site 3 and project 42 give "sites/3/projects/42".
    return "sites/" + getSiteId() + "/projects/" + getId();
  }

  public String getControllingPermissionsProjectLuid() {
    // Null when the entity has no controlling permissions project.
    return m_entity.getControllingPermissionsProject() != null
        ? m_entity.getControllingPermissionsProject().getLuid() : null;
  }

  public IContainer getProjectContainerObject() {
    // Makes a new wrapper on every call. Results are never cached or shared.
    return new ProjectContainer(this);
  }

  @Override
  public Integer getControllingPermissionsProjectId(){
    return m_entity.getControllingPermissionsProjectId();
  }
}
