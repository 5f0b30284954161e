/*
 * Read-only view over a ProjectContentEntity that ties one content item to its project; each
 * getter simply returns the entity's content id, project id (a boxed Integer) or content type.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;

/**
 * Links a content item to the project that contains it.
 */
public class ProjectContent implements IProjectContent {

  private final ProjectContentEntity m_entity;

  public ProjectContent(ProjectContentEntity entity){
    m_entity = entity;
  }

  public int getContentId(){
    return m_entity.getContentId();
  }

  public Integer getProjectId(){
    return m_entity.getProjectId();
  }

  public ContentType getContentType(){
    return m_entity.getContentType();
  }
}
