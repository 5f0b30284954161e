/*
 * Declares data access for the records that link content, identified by site, content type and
 * content id, to the project holding it. Child projects are stored as content of type PROJECT, so
 * callers can walk the project tree through these links. Lookups run by content, by project, or in
 * bulk, and deletions run singly or in paginated batches.
 */
package com.elverel.domain.content.projects.dao;

import com.google.common.collect.Multimap;
import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IProjectContentDao extends IBaseDao<ProjectContentEntity> {

	ProjectContentEntity getProjectContentByContentIdAndContentType(int contentId, int siteId, ContentType contentType);

	/** The project that holds the content of the site, or null when the content is in none. */
	IProject getProjectByContentIdAndType(int siteId, int contentId, ContentType contentType);

	List<ProjectContentEntity> getProjectsContentsByContentIdsAndContentType(int siteId, ContentType contentType, Collection<Integer> contentIds);

	List<Integer> getProjectIdsByContentIdsAndType(int siteId, ContentType contentType, Collection<Integer> contentIds);

	/**
	 * Queries several content types at once: each multimap key is a content type mapped to the
	 * content ids of that type.
	 */
	List<Integer> getProjectIdsByContentIdsAndTypes(int siteId, Multimap<ContentType, Integer> contentIdsByType);

	List<ProjectContentEntity> getProjectsContentsByContentIdsAndTypes(int siteId, Multimap<ContentType, Integer> contentIdsByType);

	List<ProjectContentEntity> getProjectContents(int siteId, int projectId);

	Set<ContentType> getContentTypesSupportedByProjectRefactoring();

	Set<ContentType> getContentTypesSupportedByProjectRefactoringExcludingDisabled(int siteId);

	int getCountByProjects(List<Integer> projectIds, int siteId);

	IContentNode findDescendantsByIdUsingProjectsContents(int projectId);

	void deleteProjectContent(int siteId, ContentType contentType, int contentId);

	int deleteProjectContentsByContentTypePagination(int siteId, List<String> geoDBContentTypes, int maxCommits, int attempt);

	/**
	 * With ContentType.PROJECT, the content ids in the result are the child project ids of
	 * projectId. The subtree walk and child lookup in ProjectServiceHelper rely on this.
	 */
	List<ProjectContentEntity> getProjectContentsForProjectIdAndContentType(Integer projectId, int siteId, ContentType contentType);

	List<ProjectContentEntity> getProjectContentsForProjectIdAndContentTypePaged(Integer projectId, int siteId, ContentType contentType, int limit, int offset);

	List<ProjectContentEntity> getProjectContentsForProjectIdsAndContentType(Set<Integer> projectIds, int siteId, ContentType contentType);
}
