/*
 * Works out which permission set ids, and optionally which owner ids as role data, govern a
 * datasource. A datasource with a parent workbook id takes its permission sets from that workbook,
 * while a standalone datasource combines its own sets with those of its container or project. One
 * method returns flat data for a single datasource, another groups a single datasource's ids by
 * permission class, and a batch method keyed by luid resolves projects, permission set ids and
 * workbook owners in bulk service calls.
 */
package com.elverel.domain.content.datasources.permissions;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.PermissionData;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.authorization.PermissionSetParams;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.permissions.PermissionDataParams;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.content.util.PermissionsUtils;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Helps retrieve permission ids for datasources
 */
@Component
public class DatasourcePermissionsHelper {

  private IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  private final IWorkbookService m_workbookService;
  private final IProjectService m_projectService;
  private final ILocationService m_locationService;

  @Autowired
  public DatasourcePermissionsHelper(IAppConfig app,
      IAuthorizationService authorizationService,
      IWorkbookService workbookService,
      IProjectService projectService,
      ILocationService locationService) {
    m_app = app;
    m_authorizationService = authorizationService;
    m_workbookService = workbookService;
    m_projectService = projectService;
    m_locationService = locationService;
  }

  /**
   * Returns the direct permission set ids and, when optionalParams is non-null and asks for role
   * data, the direct role ids; a null optionalParams means no role data is computed.
   */
  public PermissionData getPermissionDataByIds(IAuthenticatedUser authUser, IDatasource datasource, PermissionDataParams optionalParams) {
    PermissionData permissionData = new PermissionData();
    Set<Integer> directPermissionSetIds = new HashSet<>();
    if (datasource.getParentWorkbookId() != null) {
      // special case for datasource within published workbook
      // embedded datasource inherits permission data directly from parent workbook
      Map<PermissionSetClass, Set<Integer>> permissionSetClassSetMap = m_workbookService.getPermissionSetIdsForWorkbook(authUser, datasource.getParentWorkbookId());
      // Flattens every permission class of the parent workbook into one set, so an id appearing in
      // several classes is kept once.
      for (Set<Integer> values : permissionSetClassSetMap.values()) {
        directPermissionSetIds.addAll(values);
      }
      if (optionalParams != null && optionalParams.includeRoleData) {
        IWorkbook workbook = m_workbookService.getWorkbook(authUser, datasource.getParentWorkbookId());
        // Role data for an embedded datasource comes from its parent workbook and that workbook's
        // container, not from the datasource itself.
        IContainer container = m_locationService.getContainerForContent(authUser, new ContentParams(workbook.getId(), ContentType.WORKBOOK));
        int containerOwnerId;
        if (container.getContainerType() == ContainerType.PROJECT) {
          containerOwnerId = ((ProjectContainer) container).getOwnerId();
        } else {
          // content at the root level do not have project leader so just return same id
          containerOwnerId = workbook.getOwnerId();
        }
        // As a set, equal ids collapse: a workbook owned by user 7 in a project owned by 3 gives
        // {7, 3}, while one at root level gives {7}.
        permissionData.setDirectRoleIds(Sets.newHashSet(workbook.getOwnerId(), containerOwnerId));
      }
    } else {
      // General case for datasource within published project
      IContainer container = m_locationService.getContainerForContent(authUser, new ContentParams(datasource.getId(), ContentType.DATASOURCE));
      // Converts the location container type to the authorization container type needed to build
      // the permission set params.
      com.elverel.domain.authorization.ContainerType containerType = m_locationService.getAuthorizationContainerType(container.getContainerType());
      // Replaces the empty set created above with the ids found for both the datasource and its
      // container.
      directPermissionSetIds = m_authorizationService.getPermissionSetIdsForAuthorizables(authUser,
          PermissionsUtils.getPermissionSetParamsForContentAndContainer(AuthorizableType.DATASOURCE, datasource.getId(), container.getId(), containerType));
      if (optionalParams != null && optionalParams.includeRoleData) {
        int containerOwnerId;
        if (container.getContainerType() == ContainerType.PROJECT) {
          containerOwnerId = ((ProjectContainer) container).getOwnerId();
        } else {
          // content at the root level do not have project leader so just return same id
          containerOwnerId = datasource.getOwnerId();
        }
        // Same rule as for embedded datasources but using the datasource's own owner: owner 5 in a
        // project owned by 8 gives {5, 8}, and at root level gives {5}.
        permissionData.setDirectRoleIds(Sets.newHashSet(datasource.getOwnerId(), containerOwnerId));
      }
    }
    // When role data is not requested, no direct role ids are set on the result.
    permissionData.setDirectPermissionIds(directPermissionSetIds);
    return permissionData;
  }

  /**
   * For an embedded datasource the workbook service's class map is returned as received. Otherwise
   * the map always holds VIEW from the datasource, plus PROJECT_LEADER and
   * INHERITED_PROJECT_LEADER from the parent project only when a project is found.
   */
  public Map<PermissionSetClass, Set<Integer>> getPermissionSetIdByClass(IAuthenticatedUser user, IDatasource datasource) {
    if (datasource.getParentWorkbookId() != null) {
      return m_workbookService.getPermissionSetIdsForWorkbook(user, datasource.getParentWorkbookId());
    }
    Map<PermissionSetClass, Set<Integer>> permissionSetIds = new HashMap<>();
    permissionSetIds.put(PermissionSetClass.VIEW, m_authorizationService.getPermissionSetIdsForAuthorizables(
        user, Collections.singletonList(new PermissionSetParams(AuthorizableType.DATASOURCE, datasource.getId(), PermissionSetClass.VIEW))));

    IProject project = m_projectService.getParentProjectForContentItem(user, datasource);
    if (project != null) {
      int projectId = project.getId();
      permissionSetIds.put(PermissionSetClass.INHERITED_PROJECT_LEADER, m_authorizationService.getPermissionSetIdsForAuthorizables(
          user, Collections.singletonList(new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.INHERITED_PROJECT_LEADER))));
      permissionSetIds.put(PermissionSetClass.PROJECT_LEADER, m_authorizationService.getPermissionSetIdsForAuthorizables(
          user, Collections.singletonList(new PermissionSetParams(AuthorizableType.PROJECT, projectId, PermissionSetClass.PROJECT_LEADER))));
    }
    return permissionSetIds;
  }

  /**
   * Batch form of the single-datasource lookup, returning PermissionData keyed by datasource luid.
   * It partitions the datasources into embedded and standalone, resolves all projects in one call,
   * builds three permission set params per datasource, resolves them all in one authorization call
   * and then assembles the results.
   */
  public Map<String, PermissionData> getPermissionDataMappedByLuids(IAuthenticatedUser authUser, Collection<Datasource> datasources,
      PermissionDataParams optionalParams) {
    Map<Integer, String> contentIdToLuid = new HashMap<>();
    Map<Integer, Integer> embeddedDatasourceIdsToParentWorkbookIds = new HashMap<>();
    Set<Integer> nonEmbeddedDatasourceIds = new HashSet<>();

    // Each datasource goes into exactly one of the two groups, decided by whether it has a parent
    // workbook id.
    for (Datasource datasource : datasources) {
      contentIdToLuid.put(datasource.getId(), datasource.getLuid());
      if (datasource.getParentWorkbookId() != null) {
        embeddedDatasourceIdsToParentWorkbookIds.put(datasource.getId(), datasource.getParentWorkbookId());
      } else {
        nonEmbeddedDatasourceIds.add(datasource.getId());
      }
    }
    // Hash-set values mean a workbook shared by several embedded datasources is requested only
    // once.
    Multimap<ContentType, Integer> contentTypeIdMap = MultimapBuilder.hashKeys().hashSetValues().build();
    contentTypeIdMap.putAll(ContentType.DATASOURCE, nonEmbeddedDatasourceIds);
    contentTypeIdMap.putAll(ContentType.WORKBOOK, embeddedDatasourceIdsToParentWorkbookIds.values());
    // Projects come back keyed by content type and then id, so embedded datasources are looked up
    // below by their workbook id and standalone ones by their own id.
    Map<ContentType, Map<Integer, IProject>> contentTypeIdProjectMap = m_projectService.getContentTypeIdProjectMap(authUser, contentTypeIdMap);
    Multimap<Integer, PermissionSetParams> contentIdToPSPs = MultimapBuilder.hashKeys().hashSetValues().build();//contentId to all psp for that datasource
    SetMultimap<Integer, Integer> contentIdToOwnerIds = MultimapBuilder.hashKeys().hashSetValues().build();
    // Each embedded datasource gets its workbook's VIEW params plus both leader params of the
    // workbook's project, and that project's owner is recorded as a candidate role id.
    embeddedDatasourceIdsToParentWorkbookIds.forEach((dsId, wbId) -> {
      IProject project = contentTypeIdProjectMap.get(ContentType.WORKBOOK).get(wbId);
      contentIdToPSPs.put(dsId, new PermissionSetParams(AuthorizableType.WORKBOOK, wbId, PermissionSetClass.VIEW));
      contentIdToPSPs.put(dsId, new PermissionSetParams(AuthorizableType.PROJECT, project.getId(), PermissionSetClass.PROJECT_LEADER));
      contentIdToPSPs.put(dsId, new PermissionSetParams(AuthorizableType.PROJECT, project.getId(), PermissionSetClass.INHERITED_PROJECT_LEADER));
      // Owner ids are collected here even when role data is not requested; they are read only when
      // includeRoleData is true.
      contentIdToOwnerIds.put(dsId, project.getOwnerId());
    });
    // Standalone datasources mirror the embedded case but use their own DATASOURCE VIEW params and
    // the project found for their own id.
    nonEmbeddedDatasourceIds.forEach(dsId -> {
      IProject project = contentTypeIdProjectMap.get(ContentType.DATASOURCE).get(dsId);
      contentIdToPSPs.put(dsId, new PermissionSetParams(AuthorizableType.DATASOURCE, dsId, PermissionSetClass.VIEW));
      contentIdToPSPs.put(dsId, new PermissionSetParams(AuthorizableType.PROJECT, project.getId(), PermissionSetClass.PROJECT_LEADER));
      contentIdToPSPs.put(dsId, new PermissionSetParams(AuthorizableType.PROJECT, project.getId(), PermissionSetClass.INHERITED_PROJECT_LEADER));
      contentIdToOwnerIds.put(dsId, project.getOwnerId());
    });
    // A single call maps every distinct params object, across all datasources, to its permission
    // set id.
    Map<PermissionSetParams, Integer> permissionSetIdsByParam = m_authorizationService.getPermissionSetIdsMapped(authUser, contentIdToPSPs.values());
    boolean includeRoleData = optionalParams != null && optionalParams.includeRoleData;
    if (includeRoleData) {
      // datasource owner ids for non-embedded datasources, parent workbook owner ids for embedded ones
      datasources.forEach(ds -> {
        // Adds the datasource's own owner next to the project owner for standalone datasources
        // only.
        if (nonEmbeddedDatasourceIds.contains(ds.getId())) {
          contentIdToOwnerIds.put(ds.getId(), ds.getOwnerId());
        }
      });
      Collection<IWorkbook> parentWorkbooks = m_workbookService.getWorkbooksForIds(authUser, embeddedDatasourceIdsToParentWorkbookIds.values());
      Map<Integer, Integer> workbookIdToOwnerId = parentWorkbooks.stream().collect(Collectors.toMap(ISearchServiceItem::getId, IContentItem::getOwnerId));
      // For example, datasource 5 in workbook 9 owned by user 4, inside a project owned by user 2,
      // ends with role ids {2, 4}.
      embeddedDatasourceIdsToParentWorkbookIds.forEach((dsId, wbId) -> contentIdToOwnerIds.put(dsId, workbookIdToOwnerId.get(wbId)));
    }
    Map<String, PermissionData> result = new HashMap<>();
    contentIdToPSPs.asMap().forEach((contentId, psps) -> {
      PermissionData permissionData = new PermissionData();
      // Each of the datasource's params is replaced by its resolved id; params that resolve to the
      // same id collapse into one entry in the set.
      permissionData.setDirectPermissionIds(psps.stream().map(psp -> permissionSetIdsByParam.get(psp)).collect(Collectors.toSet()));
      if (includeRoleData) {
        permissionData.setDirectRoleIds(contentIdToOwnerIds.get(contentId));
      }
      String contentLuid = contentIdToLuid.get(contentId);
      // Results are keyed by luid through the id-to-luid map filled at the start, so the caller
      // never sees the numeric content ids.
      result.put(contentLuid, permissionData);
    });
    return result;
  }
}
