/*
 * Holds a fixed view of a project for use as a destination. The constructor reads the project's
 * own fields once and adds the parent id, child project count, status and default flag given by
 * the caller. The getters only hand back those stored values, and nothing is read from the source
 * project again.
 */
package com.elverel.domain.content.projects;

import java.util.Date;

public class DestinationProject implements IDestinationProject {
  private Integer m_id;
  private Integer m_parentProjectId;
  private String m_name;
  private Date m_updatedAt;
  private Date m_createdAt;
  private String m_description;
  private Boolean m_controlledPermissionsEnabled;
  private Boolean m_nestedProjectsPermissionsIncluded;
  private Boolean m_topLevelProject;

  /**
   * Number of child projects.
   */
  private Integer m_childProjectCount;
  private Status m_status;
  /**
   * This is a primitive, so a null isDefaultProject passed to the constructor throws
   * NullPointerException on unboxing. Because of that, getIsDefaultProject never returns null.
   */
  private boolean m_isDefaultProject;
  private Integer m_ownerId;

  /**
   * The parent id and child count come from the arguments, not from project. The project itself
   * must not be null, since each of its getters is called here.
   */
  public DestinationProject(final IProject project,
      final Integer parentProjectId, final Integer childProjectCount,
      final Status status, final Boolean isDefaultProject) {
    m_id = project.getId();
    m_parentProjectId = parentProjectId;
    m_name = project.getName();
    m_controlledPermissionsEnabled = project
        .isControlledPermissionsEnabled();
    m_nestedProjectsPermissionsIncluded = project
        .isNestedProjectsPermissionsIncluded();
    m_topLevelProject = project.isTopLevelProject();
    m_updatedAt = project.getUpdatedAt();
    m_createdAt = project.getCreatedAt();
    m_description = project.getDescription();
    m_ownerId = project.getOwnerId();
    m_childProjectCount = childProjectCount;
    m_status = status;
    m_isDefaultProject = isDefaultProject;
  }

  @Override
  public Integer getId() {
    return m_id;
  }

  @Override
  public Integer getParentProjectId() {
    return m_parentProjectId;
  }

  @Override
  public String getName() {
    return m_name;
  }

  @Override
  public Boolean getControlledPermissionsEnabled() {
    return m_controlledPermissionsEnabled;
  }

  @Override
  public Boolean getNestedProjectsPermissionsIncluded() {
    return m_nestedProjectsPermissionsIncluded;
  }

  @Override
  public Boolean getTopLevelProject() {
    return m_topLevelProject;
  }

  @Override
  public Integer getChildProjectCount() {
    return m_childProjectCount;
  }

  @Override
  public Status getStatus() {
    return m_status;
  }

  @Override
  public Boolean getIsDefaultProject() {
    return m_isDefaultProject;
  }

  @Override
  public Date getUpdatedAt() {
    return m_updatedAt;
  }

  @Override
  public Date getCreatedAt() {
    return m_createdAt;
  }

  @Override
  public String getDescription() {
    return m_description;
  }

  @Override
  public Integer getOwnerId() {
    return m_ownerId;
  }

}
