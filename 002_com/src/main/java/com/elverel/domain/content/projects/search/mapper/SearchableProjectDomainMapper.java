/*
 * Adapts a search-index project record into the domain IProject type. The returned anonymous
 * object keeps the record and reads it again on every getter call. Ids are narrowed to int, and
 * dates and nullable ids go through MapperUtil.convert. Some values are fixed rather than read:
 * the content type, the container type and the empty tag list. Four members throw
 * NotImplementedException, so this view only suits code that never calls them.
 */
package com.elverel.domain.content.projects.search.mapper;

import com.vallalor.voltron.types.ISearchableProject;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItemWithProjectId;
import com.elverel.domain.content.projects.IProject;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang.NotImplementedException;

public class SearchableProjectDomainMapper {
    /**
     * Combines IProject with IContentItemWithProjectId so that one anonymous adapter satisfies
     * both; map still exposes it as IProject.
     */
    private interface IProjectWithProjectId extends IProject, IContentItemWithProjectId {
    }

    /**
     * A null argument does not fail here. It fails only when a getter that reads the record is
     * first called.
     */
    public static IProject map(ISearchableProject project) {
        return new IProjectWithProjectId() {
            @Override
            public int getId() {
                // The id, site id and owner id are all narrowed to int with intValue.
                return project.getId().intValue();
            }

            @Override
            public int getSiteId() {
                return project.getSiteId().intValue();
            }

            @Override
            public Date getUpdatedAt() {
                return MapperUtil.convert(project.getModifiedTime());
            }

            @Override
            public String getDescription() {
                return project.getDescription();
            }

            @Override
            public ContentType getType() {
                return ContentType.PROJECT;
            }

            @Override
            public Collection<String> getTags() {
                // Tags are always reported as an empty immutable list.
                return Collections.emptyList();
            }

            @Override
            public int getOwnerId() {
                return project.getOwnerId().intValue();
            }

            @Override
            public String getName() {
                return project.getTitle();
            }

            @Override
            public Integer getContainerOwnerId() {
                // The container owner is the project's own owner id, read through getOwnerId.
                return getOwnerId();
            }

            @Override
            public boolean isControlledPermissionsEnabled() {
                return project.getControlledPermissionsEnabled();
            }

            @Override
            public String getLuid() {
                return project.getLuid();
            }

            @Override
            public ContainerType getContainerType() {
                return ContainerType.Project;
            }

            @Override
            public Date getCreatedAt() {
                return MapperUtil.convert(project.getCreatedTime());
            }

            @Override
            public String getContainerName() {
                return project.getContainerName();
            }

            @Override
            public boolean isActive() {
                // Throws on every call, as do isDefaultProject, getStructuralObject and
                // getProjectContainerObject, so no default value can pass for real data.
                throw new NotImplementedException("isActive is not implemented for a Search type.");
            }

            @Override
            public boolean isDefaultProject() {
                throw new NotImplementedException("isDefaultProject is not implemented for a Search type.");
            }

            @Override
            public String getParentProjectLuid() {
                return project.getParentProjectLuid();
            }

            @Override
            public String getControllingPermissionsProjectLuid() {
                return project.getControllingPermissionsProjectLuid();
            }

            @Override
            public boolean isTopLevelProject() {
                return project.getTopLevelProject();
            }

            @Override
            public Long getFavoritesTotal() {
                return project.getFavoritesTotal();
            }

            @Override
            public String getUri() {
                // Built from the adapter's own getters: site 3 and id 42 give sites/3/projects/42.
                return "sites/" + getSiteId() + "/projects/" + getId();
            }

            @Override
            public boolean isNestedProjectsPermissionsIncluded() {
                return project.getNestedProjectsPermissionsIncluded();
            }

            @Override
            public Integer getControllingPermissionsProjectId() {
                return MapperUtil.convert(project.getControllingPermissionsProjectId());
            }

            @Override
            public Integer getParentProjectId() {
                return MapperUtil.convert(project.getParentProjectId());
            }

            @Override
            public Integer getParentProjectIdLegacy() {
                // The legacy accessor returns exactly what getParentProjectId returns.
                return getParentProjectId();
            }

            @Override
            public Object getStructuralObject() {
                throw new NotImplementedException("getStructuralObject is not implemented for a Search type.");
            }

            @Override
            public IContainer getProjectContainerObject() {
                throw new NotImplementedException("getStructuralObject is not implemented for a Search type.");
            }
        };
    }
}
