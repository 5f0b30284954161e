package com.elverel.domain.content.projects.dao;

import com.elverel.core.basedao.IBaseSiteSpecificAuthorizableDao;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.dao.IAuthorizableDao;
import com.elverel.domain.content.projects.entity.Project;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Project lookups. Most methods are scoped by site id, but findByIds, findBySpecialId,
 * findDescendantsById and the find-by-content-ids methods take none, so for those the site scoping
 * depends on the ids passed in.
 */
public interface IProjectDao extends IBaseSiteSpecificAuthorizableDao<Project>, IAuthorizableDao<Project> {
	@Override
	Project findBySiteIdAndId(int siteId, int projectId);

	/**
	 * No site id is taken. ProjectServiceHelper passes ids it has already read for a single site.
	 */
	List<Project> findByIds(Collection<Integer> ids);

	List<Project> findByLuids(int siteId, List<UUID> uuids);

	List<Project> findChildProjects(int siteId, int projectId);

	Project findBySiteIdAndName(int siteId, String name);

	Project findBySiteIdAndParentIdAndName(int siteId, Integer parentProjectId, String name);

	Project findBySiteIdAndLuid(int siteId, String luid);

	List<Project> findTopLevelPaged(int siteId, int pageSize, int offset);

	/**
	 * Returns only the ids of direct children. This is the child source the subtree walk uses
	 * while RefactorProject is off.
	 */
	List<Integer> findBySiteIdAndParentId(int siteId, Integer parentProjectId);

	Map<Integer, List<Integer>> findChildIdsMappedByParentIds(int siteId, Collection<Integer> parentProjectIds);

	Project findBySpecialId(Integer specialId);

	Project findBySiteAndSpecialId(int siteId, Integer specialId);

	List<Project> findByWorkbookIds(List<Integer> workbookIds);

	List<Project> findByViewIds(List<Integer> viewIds);

	List<Project> findByFlowIds(List<Integer> flowIds);

	List<Project> findByDataRoleIds(List<Integer> dataRoleIds);

	List<Project> findByMetricIds(List<Integer> metricIds);

	List<Project> findByPublishedConnectionIds(List<Integer> publishedConnectionIds);

	/**
	 * This reads the parent ids stored on the project rows. The UsingProjectsContents variant
	 * below reads the project-content rows instead, which matches the two sources chosen by
	 * RefactorProject.
	 */
	List<Integer> findAncestorsById(int siteId, int id);

	List<Integer> findAncestorsByIdUsingProjectsContents(int siteId, int id);

	/**
	 * This walks the project rows. findDescendantsByIdUsingProjectsContents in IProjectContentDao
	 * walks the project-content rows instead.
	 */
	IContentNode findDescendantsById(int id);

	List<Integer> findIdsBySiteId(int siteId);

	Map<Integer, String> findProjectNamesByDatasourceIds(int siteId, Collection<Integer> dsIds);

	/**
	 * Given a siteId and a path, find and return a projectId.
	 *
	 * @param siteId id of the site
	 * @param path the path of the project in the Project Hierarchy
	 * @return the projectId if found, otherwise null
	 */
	Integer findProjectIdBySiteIdAndPath(int siteId, List<String> path);

	/**
	 * Sets {@code locked_to_project} = {@code lockedToProject} and {@code controlling_project_id} = {@code controllingProjectId} for each project in {@code projectIds}.
	 * If {@code includeNestedProjects} == true, lock the descendants of each project as well.
	 */
	void setProjectControlledPermissionsBulk(int siteId, List<Integer> projectIds, boolean lockedToProject, boolean includeNestedProjects, Integer controllingProjectId);

	List<Project> findAdminInsightsProjectsBySiteId(int siteId);

	List<Project> findByIdsAndLoadAssociations(Collection<Integer> ids);
	List<Project> findBySitePagedAndLoadAssociations(int siteId, int limit, int offset);

	Project findBySiteIdAndIdAndLoadAssociations(int siteId, int projectId);

	List<Project> findBySiteIdAndIds(int siteId, Collection<Integer> ids);

	List<Integer> findIdsOwnedByUserIds(Collection<Integer> userIds, int startId, int maxItems);

	void setName(int siteId, int projectId, String name);

	/** The projects of the site owned by the user, by id. */
	List<Project> findByOwnerId(int siteId, int ownerId);

	/** Sets whether the project of the site holds the admin insights content. */
	void setAdminInsightsFlag(int projectId, int siteId, boolean isAdminInsightsProject);
}
