package com.elverel.domain.content.projects;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helper methods to be shared in different services.
 */
@Component
public class ProjectServiceHelper {

	private final IProjectDao m_projectDao;
	private final IProjectContentDao m_projectContentDao;
	private final IFeatureActivationService m_featureActivationService;

	@Autowired
	public ProjectServiceHelper(IProjectDao projectDao, IProjectContentDao projectContentDao, IFeatureActivationService featureActivationService) {
		m_projectDao = projectDao;
		m_projectContentDao = projectContentDao;
		m_featureActivationService = featureActivationService;
	}

	/**
	 * Return all project ids that exist under the project with the given id (including
	 * the project with the given id). Throw runtime exception if it encounters
	 * circular dependency in the subtree under the root project (including itself).
	 *
	 * @param siteId id of the site for which to get all projects.
	 * @param rootProjectId root project's id to get all projects in its subtree.
	 * @return all descendant ids (including root project) of rootProjectId
	 */
	Set<Integer> getAllProjectsIdsInSubtree(int siteId, int rootProjectId) {
		// Breadth-first walk; the set holds every project already expanded, and its ids are the
		// result.
		Set<Integer> projectsIdsInSubtree = new HashSet<>();
		Queue<Integer> projectIds = new LinkedList<>();

		projectIds.add(rootProjectId);

		while (!projectIds.isEmpty()) {
			int projectId = projectIds.poll();

			// Any id reached a second time throws, whether from a cycle, the root reappearing
			// below itself, or the same child being listed twice. So the result never includes an
			// id twice, and the loop always ends.
			if (projectsIdsInSubtree.contains(projectId)) {
				throw new TableauRuntimeException(
						"Encountered circular project dependency under root project " + rootProjectId,
						new ServerStatusInfo(new TableauErrorCode(1297892860), TableauErrorSource.NeedsClassification,
								TableauStatusCode.UNKNOWN));
			}

			projectsIdsInSubtree.add(projectId);
			// The flag is read again for every project, not once per call. When it is on, children
			// come from PROJECT-type project-content rows; otherwise they come from the parent id
			// on the project rows.
			if (m_featureActivationService.isFeatureActive("RefactorProject", siteId)) {
				List<ProjectContentEntity> projectContents =
					m_projectContentDao.getProjectContentsForProjectIdAndContentType(projectId, siteId, ContentType.PROJECT);
				// For PROJECT-type rows, the content id is the child project's id.
				projectIds.addAll(projectContents
					.stream()
					.map(ProjectContentEntity::getContentId)
					.collect(Collectors.toList()));
			} else {
				projectIds.addAll(m_projectDao.findBySiteIdAndParentId(siteId, projectId));
			}
		}

		return projectsIdsInSubtree;
	}

	/**
	 * Find child projects of the given project id.
	 *
	 * @param siteId siteId of the current site.
	 * @param projectId project id whose child projects to be fetched.
	 * @return list of projects
	 */
	public List<Project> findChildProjects(int siteId, int projectId) {
		// This uses the same two child sources, chosen by the same flag, as
		// getAllProjectsIdsInSubtree.
		if (m_featureActivationService.isFeatureActive("RefactorProject", siteId)) {
			List<ProjectContentEntity> projectContentEntities = m_projectContentDao.getProjectContentsForProjectIdAndContentType(projectId, siteId, ContentType.PROJECT);
			List<Integer> childProjectIds = projectContentEntities.stream().map(ProjectContentEntity::getContentId).collect(Collectors.toList());
			// findByIds takes no site id. Here the ids are already limited to this site by the
			// content rows fetched above.
			return m_projectDao.findByIds(childProjectIds);
		} else {
			return m_projectDao.findChildProjects(siteId, projectId);
		}
	}
}
