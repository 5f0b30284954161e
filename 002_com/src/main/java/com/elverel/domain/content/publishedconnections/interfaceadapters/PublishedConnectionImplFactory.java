/*
 * Assembles a full PublishedConnectionImpl from a bare entity. For the requesting user it looks up
 * the parent project, the site, the tags and the active revision, then passes all of them to the
 * builder. Failures at build time come from the PublishedConnectionImpl constructor checks, such
 * as a null site or an activated connection with no active revision.
 */
package com.elverel.domain.content.publishedconnections.interfaceadapters;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.publishedconnections.dao.IPublishedConnectionRevisionDao;
import com.elverel.domain.content.publishedconnections.entity.PublishedConnection;
import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Factory to create content.publishedconnections objects
 */
@Component
public class PublishedConnectionImplFactory {

    private final IProjectService m_projectService;
    private final ISiteService m_siteService;
    private final ITagService m_tagService;
    private final IPublishedConnectionRevisionDao m_revisionDao;

    /**
     * public constructor
     *
     * @param projectService  content.projects.IProjectService
     * @param siteService  site.ISiteService
     * @param tagService  content.tags.ITagService
     * @param revisionDao  content.publishedconnections.dao.IPublishedConnectionRevisionDao
     */
    public PublishedConnectionImplFactory(IProjectService projectService, ISiteService siteService, ITagService tagService, IPublishedConnectionRevisionDao revisionDao) {
        m_projectService = projectService;
        m_siteService = siteService;
        m_tagService = tagService;
        m_revisionDao = revisionDao;
    }

    /**
     * Returns a complete PublishedConnection object (includes active revision, project, site, and tags)
     *
     * @param actor the authenticated user requesting the published connection
     * @param pconn The base publishedConnection data object.
     * @return      New PublishedConnection instance.
     */
    public PublishedConnectionImpl build(IAuthenticatedUser actor, PublishedConnection pconn) {

        final IProject project = m_projectService.getParentProject(actor, ContentType.VIRTUALCONNECTION, pconn.getId());
        // The site is fetched before the revision because the revision lookup is keyed by
        // site.getId(). The entity's site id is unboxed with intValue(), so a null site id throws
        // NullPointerException.
        final ISite site = m_siteService.getSite(actor, pconn.getSiteId().intValue());
        // Tags are read without the actor, by content id and the virtual connection content type.
        final Set<String> tags = m_tagService.getTagsForContent(pconn.getId(), ContentType.VIRTUALCONNECTION);
        // If this lookup yields null, build() accepts it only when the entity is not activated.
        final Revision activeRevision = m_revisionDao.findActiveRevisionForPublishedConnection(site.getId(), pconn.getId().intValue());

        return PublishedConnectionImpl.newBuilder()
                .withPconn(pconn)
                .withActiveRevision(activeRevision)
                .withProject(project)
                .withSite(site)
                .withTags(tags)
                .build();
    }
}
