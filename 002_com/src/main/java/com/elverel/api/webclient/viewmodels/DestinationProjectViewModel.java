/*
 * Adapts an IDestinationProject for output; each getter forwards to the wrapped project on every
 * call, so the values reflect the project as it is when read rather than when this object was
 * built.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.projects.IDestinationProject;

public class DestinationProjectViewModel {

  private final IDestinationProject m_project;

  public DestinationProjectViewModel(IDestinationProject project) {
    m_project = project;
  }

  public Integer getId() { return m_project.getId(); }
  public Integer getParentProjectId() { return m_project.getParentProjectId(); }
  public String getName() { return m_project.getName(); }
  public Boolean getControlledPermissionsEnabled() {return m_project.getControlledPermissionsEnabled();}
  public Boolean getNestedProjectsPermissionsIncluded() {return m_project.getNestedProjectsPermissionsIncluded();}
  public Boolean getTopLevelProject() {return m_project.getTopLevelProject();}
  public Integer getChildProjectCount() {return m_project.getChildProjectCount();}
  /**
   * The status must not be null here, since toString is called on it directly; its text form is
   * whatever that status type's toString produces.
   */
  public String getStatus() {return m_project.getStatus().toString();}
  public Boolean getIsDefaultProject() {return m_project.getIsDefaultProject();}
}
