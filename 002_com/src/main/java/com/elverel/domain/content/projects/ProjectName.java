package com.elverel.domain.content.projects;

import com.elverel.domain.content.projects.entity.Project;

/**
 * Id and name of a project, read from its entity.
 */
public class ProjectName implements IProjectName {
    private final int m_id;
    private final String m_name;

    public ProjectName(Project project) {
        m_id = project.getId();
        m_name = project.getName();
    }

    @Override
    public int getId() {
        return m_id;
    }

    @Override
    public String getName() {
        return m_name;
    }
}
