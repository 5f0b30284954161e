/*
 * A project as a content item with a URI that is also a container item, exposing its hierarchy,
 * permission control settings, favorites total and container object.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.IContentItemWithUri;

public interface IProject extends IContentItemWithUri, IContainerItem {

    /**
     * Plain holder with public int fields that start at zero. IProjectService returns one per
     * project in a map keyed by project id.
     */
    public class ContentsCounts {
        public int childProjectCount;
        public int workbookCount;
        public int viewCount;
        public int datasourceCount;
    }

    public Object getStructuralObject();
    public boolean isActive();
    public boolean isDefaultProject();
    public String getParentProjectLuid();
    public String getControllingPermissionsProjectLuid();
    public boolean isTopLevelProject();
    public Long getFavoritesTotal();
    public String getUri();
    public boolean isNestedProjectsPermissionsIncluded();
    public Integer getControllingPermissionsProjectId();
    public IContainer getProjectContainerObject();
}
