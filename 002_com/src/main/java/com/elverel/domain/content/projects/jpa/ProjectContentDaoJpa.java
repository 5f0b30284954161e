/*
 * Reads and deletes the rows that link a content item, identified by site, content id and content
 * type, to the project that holds it. Most lookups are JPQL queries run through the inherited
 * entity manager and query helpers. Multi-type lookups build a native query from an inline VALUES
 * table joined LATERAL to projects_contents. The project hierarchy is read with a recursive native
 * query whose level-ordered rows are folded into a nested content tree. The set of content types
 * that project refactoring handles is filtered per site by the injected feature activation service
 * before counting.
 */
package com.elverel.domain.content.projects.jpa;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.NestedContent;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.entity.ProjectContentContentTypeConverter;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.features.activation.IFeatureActivationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * JPA implementation of the {@link IProjectContentDao} interface.
 */
@Repository
public class ProjectContentDaoJpa extends BaseDaoJpa<ProjectContentEntity> implements IProjectContentDao {

  /**
   * Consulted once per feature on each call, with the site id, to drop content types whose feature
   * is off for that site.
   */
  @Autowired
  IFeatureActivationService m_featureActivationService;

  /**
   * Immutable, so getContentTypesSupportedByProjectRefactoring can return it directly and no
   * caller can change it. A copy must be made before removing entries, as
   * getContentTypesSupportedByProjectRefactoringExcludingDisabled does.
   */
  private static final Set<ContentType> SUPPORTED_CONTENT_TYPES =
      Sets.immutableEnumSet(
          ContentType.PROJECT,
          // projects content
          ContentType.WORKBOOK,
          ContentType.DATASOURCE,
          ContentType.FLOW,
          ContentType.DATAROLE,
          ContentType.VIRTUALCONNECTION,
          ContentType.METRIC,
          ContentType.DATABASE,
          ContentType.TABLE
    );

  /** Creates a new instance of this class. */
  public ProjectContentDaoJpa() {
    super(ProjectContentEntity.class);
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectContentByContentIdAndContentType(
   *    int, int, com.elverel.domain.content.ContentType)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public ProjectContentEntity getProjectContentByContentIdAndContentType(
      int siteId,
      int contentId,
      ContentType contentType) {

    // All three filters are needed to pick one row, since the same content id can occur under
    // different types and sites.
    String sql =
        "SELECT pc FROM " + ProjectContentEntity.class.getSimpleName() +
        " pc" +
        " WHERE pc.siteId = ?1" +
        " AND pc.contentId = ?2" +
        " AND pc.contentType = ?3";

    return queryForSingleResult(sql, siteId, contentId, contentType);
  }

  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public IProject getProjectByContentIdAndType(int siteId, int contentId, ContentType contentType) {
    final ProjectContentEntity projectContent = getProjectContentByContentIdAndContentType(siteId, contentId, contentType);
    // the project is read here, in the transaction: its callers read it after the transaction ends; a row persisted in
    // this transaction holds only its project's id (its project is read by that id)
    final com.elverel.domain.content.projects.entity.Project project = projectContent == null ? null
        : projectContent.getProject() != null ? projectContent.getProject()
        : projectContent.getProjectId() == null ? null
        : m_entityManager.find(com.elverel.domain.content.projects.entity.Project.class, projectContent.getProjectId());
    // Hibernate.unproxy initializes a lazy proxy and returns the real entity inside the
    // transaction. The wrapper therefore holds loaded state that callers can read after the
    // transaction has closed.
    return project == null ? null : new com.elverel.domain.content.projects.Project(
            (com.elverel.domain.content.projects.entity.Project) org.hibernate.Hibernate.unproxy(project));
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectsContentsByContentIdsAndContentType(
   *    int, com.elverel.domain.content.ContentType, java.util.Collection)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public List<ProjectContentEntity> getProjectsContentsByContentIdsAndContentType(
      int siteId,
      ContentType contentType,
      Collection<Integer> contentIds) {

    // LEFT JOIN FETCH loads each row's project in the same query. The LEFT join keeps rows whose
    // project is absent.
    String queryString =
        " SELECT pc " +
        " FROM " + ProjectContentEntity.class.getSimpleName() + " pc " +
        " LEFT JOIN FETCH pc.project p " + // Fetch the parent project along with each content entry.
        " WHERE pc.siteId = :siteId " +
        " AND pc.contentType = :contentType " +
        " AND pc.contentId IN (:contentIds) ";

    TypedQuery<ProjectContentEntity> query = m_entityManager.createQuery(queryString, ProjectContentEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("contentType", contentType);
    query.setParameter("contentIds", contentIds);
    return query.getResultList();
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectContents(int, int)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public List<ProjectContentEntity> getProjectContents(int projectId, int siteId) {

    // Returns rows of every content type in the project. Note the parameter order, project id
    // before site id.
    String sql = "SELECT pc FROM " + ProjectContentEntity.class.getSimpleName() +
        " pc" +
        " WHERE pc.projectId = ?1 AND pc.siteId = ?2";

    return queryForMultipleResults(sql, projectId, siteId);
  }

  @Override
  public Set<ContentType> getContentTypesSupportedByProjectRefactoring() {
    return SUPPORTED_CONTENT_TYPES;
  }

  @Override
  public Set<ContentType> getContentTypesSupportedByProjectRefactoringExcludingDisabled(int siteId) {
    // Copied into a HashSet because the supported set is immutable and entries are removed below.
    // Callers such as getCountByProjects also remove from the returned set.
    Set<ContentType> collectedContentTypes =
        new HashSet<>(getContentTypesSupportedByProjectRefactoring());

    // Exclude disabled content types.
    if (!m_featureActivationService.isFeatureActive("MetricsProxy", siteId)) {
      collectedContentTypes.remove(ContentType.METRIC);
    }
    // Each check is independent, so any combination of features being off removes just the
    // matching types.
    if (!m_featureActivationService.isFeatureActive("MaestroServerV1", siteId)) {
      collectedContentTypes.remove(ContentType.FLOW);
    }
    if (!m_featureActivationService.isFeatureActive("PublishedConnectionContentManagementEnabled", siteId)) {
      collectedContentTypes.remove(ContentType.VIRTUALCONNECTION);
    }
    // One feature governs two types, so both are removed together.
    if (!m_featureActivationService.isFeatureActive("DatabasesInProjects", siteId)) {
      collectedContentTypes.remove(ContentType.DATABASE);
      collectedContentTypes.remove(ContentType.TABLE);
    }

    return collectedContentTypes;
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getCountByProjects(java.util.List, int)
   **/
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public int getCountByProjects(List<Integer> projectIds, int siteId) {

    // Retrieve content types that are supported by project refactoring but remove disabled ones.
    Set<ContentType> contentTypesWithoutProject = getContentTypesSupportedByProjectRefactoringExcludingDisabled(siteId);
    // PROJECT is counted only by the second clause, where the given projects appear as contents.
    // Removing it here keeps the first clause from counting child projects through their project
    // id.
    contentTypesWithoutProject.remove(ContentType.PROJECT);

    String sql =
            "SELECT COUNT(pc) FROM " + ProjectContentEntity.class.getSimpleName() + " pc" +
            " WHERE pc.siteId = ?1 AND" +
                // Content in a project...
              " (pc.projectId IN (?2) AND pc.contentType IN (?3)) OR" +
                // Project in another project.
              " (pc.contentId IN (?4) AND pc.contentType = ?5)";

    // Positional parameters are bound in order, so projectIds is passed twice, once for ?2 and
    // once for ?4. The count is narrowed to an int.
    return queryForCount(sql,
        siteId, projectIds, // pc.projectId IN (?2)
        contentTypesWithoutProject, // pc.contentType IN (?3)
        projectIds, // pc.contentId IN (?4)
        ContentType.PROJECT// pc.contentType = ?5
    ).intValue();
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#deleteProjectContent(int,
   * com.elverel.domain.content.ContentType, int)
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public void deleteProjectContent(int contentId, ContentType contentType, int siteId) {
    // Writes pending changes before the bulk delete, because a JPQL DELETE runs directly in the
    // database and would not see unflushed inserts or updates.
    m_entityManager.flush(); // NOSONAR
    m_entityManager.createQuery(
        "DELETE FROM " + ProjectContentEntity.class.getSimpleName() +
        " pc WHERE pc.contentId = :contentId" +
        " AND pc.contentType = :contentType" +
        " AND pc.siteId = :siteId")
      .setParameter("contentId", contentId)
      .setParameter("contentType", contentType)
      .setParameter("siteId", siteId)
      .executeUpdate();
    m_entityManager.flush(); // NOSONAR
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#deleteProjectContentsByContentTypePagination(
   * int, java.util.List, int, int)
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public int deleteProjectContentsByContentTypePagination(
      int projectId,
      List<String> contentTypes, // note list of strings
      int siteId,
      int limit) {

    m_entityManager.flush(); // NOSONAR
    // Native SQL is used because the subquery needs ORDER BY with LIMIT. At most limit rows are
    // removed per call, lowest ids first, and the count is returned. A caller can repeat the call
    // until it returns fewer than limit. For example, 250 matching rows with limit 100 give 100,
    // 100, then 50. Content types are passed as strings because the native query compares them
    // directly to the stored column.
    int rowsDeleted = m_entityManager.createNativeQuery(
        "DELETE FROM projects_contents pce" +
            " WHERE pce.id IN (" +
            "SELECT pc.id FROM projects_contents pc" +
            " WHERE pc.project_id = :projectId" +
            " AND pc.content_type IN (:contentTypes)" +
            " AND pc.site_id = :siteId" +
            " ORDER BY pc.id" +
            " LIMIT :limit )")
        .setParameter("projectId", projectId)
        .setParameter("contentTypes", contentTypes)
        .setParameter("siteId", siteId)
        .setParameter("limit", limit)
        .executeUpdate();
    m_entityManager.flush(); // NOSONAR
    return rowsDeleted;
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectContentsForProjectIdAndContentType(
   * java.lang.Integer, int, com.elverel.domain.content.ContentType)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public List<ProjectContentEntity> getProjectContentsForProjectIdAndContentType(
      Integer projectId,
      int siteId,
      ContentType contentType) {

    String sql =
        "SELECT pc FROM " + ProjectContentEntity.class.getSimpleName() +
        " pc WHERE pc.siteId = ?1" +
        " AND pc.contentType = ?2 ";

    // A null projectId selects rows with no project. That needs IS NULL, because an equality test
    // against null never matches in SQL.
    if (projectId != null) {
      sql += "AND pc.projectId = ?3";
      return queryForMultipleResults(sql, siteId, contentType, projectId);
    } else {
      sql += "AND pc.projectId IS NULL";
      return queryForMultipleResults(sql, siteId, contentType);
    }
  }

  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public List<ProjectContentEntity> getProjectContentsForProjectIdAndContentTypePaged(
      Integer projectId,
      int siteId,
      ContentType contentType,
      int startContentId,
      int maxItems) {

    // Keyset paging: only contents with an id above startContentId are returned, in ascending id
    // order. The next page starts from the last id of the previous one. For example, start 0 with
    // maxItems 50 returns ids 3 to 120, then start 120 continues.
    String sql =
        "SELECT pc FROM " + ProjectContentEntity.class.getSimpleName() +
        " pc WHERE pc.siteId = :siteId" +
        " AND pc.contentType = :contentType" +
        " AND pc.contentId > :startContentId ";

    if (projectId != null) {
      sql += "AND pc.projectId = :projectId ";
    } else {
      sql += "AND pc.projectId IS NULL ";
    }

    sql += "ORDER BY pc.contentId";

    TypedQuery<ProjectContentEntity> query = m_entityManager.createQuery(sql, ProjectContentEntity.class);
    query.setParameter("siteId", siteId);
    query.setParameter("contentType", contentType);
    query.setParameter("startContentId", startContentId);
    // projectId is bound only when its placeholder was added. JPA rejects setting a parameter the
    // query does not declare.
    if (projectId != null) {
      query.setParameter("projectId", projectId);
    }

    // Caps the page size. Without the ORDER BY above, the cap would not give a stable page
    // boundary.
    query.setMaxResults(maxItems);

    return query.getResultList();
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectContentsForProjectIdsAndContentType(
   * java.util.Set, int, com.elverel.domain.content.ContentType)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public List<ProjectContentEntity> getProjectContentsForProjectIdsAndContentType(
      Set<Integer> projectIds,
      int siteId,
      ContentType contentType) {

    // The whole set is bound to one IN parameter, so rows of any listed project are returned in a
    // single query.
    String sql =
        "SELECT pc FROM " + ProjectContentEntity.class.getSimpleName() +
        " pc WHERE pc.projectId in (?1)" +
        " AND pc.siteId = ?2" +
        " AND pc.contentType = ?3";

    return queryForMultipleResults(sql, projectIds, siteId, contentType);
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectIdsByContentIdsAndType(
   * int, com.elverel.domain.content.ContentType, java.util.Collection)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  public List<Integer> getProjectIdsByContentIdsAndType(
      int siteId,
      ContentType contentType,
      Collection<Integer> contentIds) {

    // Rows with no project are excluded. There is no DISTINCT, so a project id repeats once for
    // each matching content it holds.
    String queryString =
        " SELECT pc.projectId " +
        " FROM " + ProjectContentEntity.class.getSimpleName() + " pc " +
        " WHERE pc.siteId = :siteId " +
        " AND pc.contentType = :contentType " +
        " AND pc.contentId IN (:contentIds) " +
        " AND pc.projectId IS NOT NULL";

    TypedQuery<Integer> query = m_entityManager.createQuery(queryString, Integer.class);
    query.setParameter("siteId", siteId);
    query.setParameter("contentType", contentType);
    query.setParameter("contentIds", contentIds);
    return query.getResultList();
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectIdsByContentIdsAndTypes(
   * int, com.google.common.collect.Multimap)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  @SuppressWarnings("unchecked")
  public List<Integer> getProjectIdsByContentIdsAndTypes(int siteId,
      Multimap<ContentType, Integer> contentTypeIdMap) {

    // Returns a new empty list without querying when there is nothing to look up.
    if (contentTypeIdMap.isEmpty()) {
      return Lists.newLinkedList();
    }

    String queryString = createGetProjectsContentsByContentIdsAndTypesQuery(contentTypeIdMap, true);

    // Reached when every key in the map is COLLECTION, since the builder skips that type and then
    // has no pairs to query.
    if (queryString == null) {
      return null;
    }

    javax.persistence.Query query = m_entityManager.createNativeQuery(queryString);

    query.setParameter("siteId", siteId);

    // Without a result class, each element is the single project_id column of a row.
    return query.getResultList();
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#getProjectsContentsByContentIdsAndTypes(
   * int, com.google.common.collect.Multimap)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  @SuppressWarnings("unchecked")
  public List<ProjectContentEntity> getProjectsContentsByContentIdsAndTypes(
      int siteId,
      Multimap<ContentType, Integer> contentTypeIdMap) {

    if (contentTypeIdMap.isEmpty()) {
      return Lists.newLinkedList();
    }

    String queryString = createGetProjectsContentsByContentIdsAndTypesQuery(contentTypeIdMap, false);

    if (queryString == null) {
      return null;
    }

    // Mapping to the entity class relies on p.* returning the projects_contents columns the entity
    // maps.
    javax.persistence.Query query = m_entityManager.createNativeQuery(queryString, ProjectContentEntity.class);

    query.setParameter("siteId", siteId);

    return query.getResultList();
  }

  /* (non-Javadoc)
   * @see com.elverel.domain.content.projects.dao.IProjectContentDao#findDescendantsByIdUsingProjectsContents(int)
   */
  @Override
  @Transactional(readOnly = true, propagation = Propagation.REQUIRED, noRollbackFor = Exception.class)
  @SuppressWarnings("unchecked")
  public IContentNode findDescendantsByIdUsingProjectsContents(int projectId) {
    //Note we join query by projectId since projectsContent doesn't store project name.

    String queryString =
        "WITH RECURSIVE project_levels(level, content_id, project_id) AS ( " +
        "   SELECT 1, content_id, project_id " +
        "   FROM projects_contents " +
        "    WHERE content_id = :projectId AND content_type = 'project' " +
        "  UNION ALL " +
        "   SELECT pl.level + 1, p.content_id, p.project_id " +
        "    FROM projects_contents AS p, project_levels AS pl " +
        "   WHERE p.project_id = pl.content_id AND content_type = 'project' " +
        "  ) " +
        "SELECT pl.content_id, pr.name, pl.project_id, pr.owner_id " +
        "FROM project_levels AS pl " +
        " INNER JOIN projects pr ON pl.content_id = pr.id " +
        "ORDER BY level ASC";
    // The anchor row is the project itself at level 1. Each recursive step adds the projects whose
    // parent is a project already found, one level deeper. Ordering by level puts every parent
    // before its children, which the tree builder below needs.
    javax.persistence.Query query = m_entityManager.createNativeQuery(queryString);
    query.setParameter("projectId", projectId);
    List<Object[]> resultArray = query.getResultList();
    return convertResultsToContentTree(resultArray, projectId);
  }

  /**
   * Converts the rows of the recursive project query into a tree of nested contents.
   *
   * @param resultList rows of (project id, name, parent project id, owner id), ordered by level
   * @param topLevelProjectId the id of the project at the root of the tree
   * @return a nested content tree
   */
  private IContentNode convertResultsToContentTree(
      List<Object[]> resultList, int topLevelProjectId) {
    // The indices follow the column order of the recursive query's SELECT: content_id, name,
    // project_id, owner_id.
    Integer idIndex = 0;
    Integer nameIndex = 1;
    Integer parentIndex = 2;
    Integer ownerIndex = 3;
    NestedContent.INestedContentBuilder builder = null;
    NestedContent.ITopLevelContentBuilder topLevel = NestedContent.startNewTree();
    for (int i = 0; i < resultList.size(); i++) {
      Object[] result = resultList.get(i);

      int projectId = (Integer) result[idIndex];
      String projectName = (String) result[nameIndex];
      Integer ownerId = (Integer) result[ownerIndex];
      Integer parentId = (Integer) result[parentIndex];
      // The root is recognised by its id, and its builder is then used to attach every later row.
      // For example, rows (7, A, null, 1), (8, B, 7, 1) and (9, C, 8, 2) with root 7 give A with
      // child B, and B with child C.
      if (projectId == topLevelProjectId) {
        builder = topLevel.addTopLevelContent(projectId, projectName, ownerId);
      } else {
        // parentId names a project already added, because rows arrive in ascending level order.
        builder.addNestedContent(parentId, projectId, projectName, ownerId);
      }
    }

    return builder.build();
  }

  private String createGetProjectsContentsByContentIdsAndTypesQuery(Multimap<ContentType,
      Integer> contentTypeIdMap, boolean projectIdOnly) {

    // Guards direct calls. The public callers have already returned on an empty map.
    if (contentTypeIdMap == null || contentTypeIdMap.isEmpty()) {
      return null;
    }

    ProjectContentContentTypeConverter converter =
        new ProjectContentContentTypeConverter();
    List<String> valueStrs = new ArrayList<String>();

    for (ContentType contentType : contentTypeIdMap.keySet()) {
      // COLLECTION rows are not looked up here, so its ids are dropped from the query.
      if (contentType == ContentType.COLLECTION) {
        continue;
      }
      // Converts to the stored column value, so the literals match pc.content_type in the native
      // query.
      String contentTypeStr = converter.convertToDatabaseColumn(contentType);
      valueStrs.add(getValueString(contentTypeStr,
          contentTypeIdMap.get(contentType)));
    }

    if (valueStrs.isEmpty()) {
      return null;
    }

    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ");
    // Id-only lookups use DISTINCT, so a project holding several of the requested contents appears
    // once. Full rows are returned unmerged.
    if (projectIdOnly) {
      sb.append("DISTINCT p.project_id");
    } else {
      sb.append("p.*");
    }
    // Builds an inline table t of (type, id) pairs. For each pair, the LATERAL subquery selects
    // the matching projects_contents rows on that site. For example, a map of type T to ids 1 and
    // 2 gives VALUES ('T',1),('T',2).
    sb.append(" FROM (VALUES ");
    sb.append(String.join(",", valueStrs));
    sb.append(") AS t(content_type, content_id), ");
    sb.append("LATERAL (SELECT * FROM projects_contents as pc WHERE pc.content_type = t.content_type ");
    sb.append("AND pc.content_id = t.content_id AND pc.site_id = :siteId) AS p");
    return sb.toString();
  }

  private String getValueString(String contentTypeStr, Collection<Integer> contentIds) {
    // Turns each id into a quoted pair for the VALUES list. For example, type string T with ids 5
    // and 9 gives ('T',5),('T',9). Multimap.get returns at least one id for every key in keySet,
    // so the string is never empty.
    return contentIds.stream().map(contentId -> "('" + contentTypeStr + "'," + contentId + ")")
        .collect(Collectors.joining(","));
  }

}
