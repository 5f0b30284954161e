package com.elverel.domain.content.flows;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.PublishedResourceService;
import com.elverel.domain.content.dataconnections.dao.IDataConnectionDao;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.flows.permissions.FlowActionsPermissionsHelper;
import com.elverel.domain.content.flows.settings.FlowUserSettingsManager;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.publishing.FlowFileStoringHandler;
import com.elverel.domain.content.tags.ITagService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.utils.UnicodeUtils;
import java.util.Set;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the flow service for move, description, tag, version and user-setting changes. Each
 * public change runs in one transaction, and most start by checking the flow feature flag.
 */
@Component("VizPortalFlowService")
@UseDelayedInstantiationProxy(justification = "Unavoidable circular dependencies")
public class FlowService extends PublishedResourceService<Flow> implements IFlowService, IContentPermissionProvider, IContentProvider {

   private final IAppConfig m_app;
   private final IUserService m_userService;
   private final IAuthorizationService m_authorizationService;
   private final FlowFileStoringHandler m_flowFileStoringHandler;
   private final IFlowDao m_flowDao;
   private final IFlowVersionDao m_flowVersionDao;
   private final IDataConnectionDao m_dataConnectionDao;
   private final FlowActionsPermissionsHelper m_flowActionsPermissionsHelper;
   private final ITagService m_tagService;
   private final IAuditService m_auditService;
   private IPendingItemsTrackerFactory m_trackerFactory;
   private final IVizportalNotificationService m_vizportalNotificationService;
   private final FlowUserSettingsManager m_flowUserSettingsManager;
   private boolean m_isMaestroServerV1Enabled;

  @Transactional
  public void moveFlow(IAuthenticatedUser user, int flowId, int destinationProjectId) {
      checkMaestroFeatureFlag();
      int siteId = user.getSiteId();
      // Both project lookups use the site's service process user, so they do not depend on what
      // the caller can see. The caller's own rights are checked separately against the destination
      // project and the flow.
      IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);

      com.elverel.domain.content.projects.IProject destinationProject =
          m_projectService.findBySiteIdAndId(serviceUser, siteId, destinationProjectId);

      if (destinationProject == null) {
          throw new NotFoundException(FlowErrorCode.FLOW_DESTINATION_PROJECT_NOT_FOUND, "The project " + destinationProjectId + " could not be found.");
      }

      if (!m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT, destinationProjectId, Cap.write)) {
          throw new MoveResourceNoProjectPermissionsException(FlowErrorCode.FLOW_MOVE_INSUFFICIENT_PERMISSIONS_ON_DESTINATION_PROJECT, "User " + user.getUserId() + " does not have 'write' permissions for project " + destinationProjectId);
      }

      Flow flow = m_flowDao.findBySiteIdAndId(siteId, flowId);
      if (flow == null) {
          throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
      }

      com.elverel.domain.content.projects.IProject sourceProject =
          m_projectService.findBySiteIdAndId(serviceUser, siteId, getProjectIdForPublishedResource(user, flow));

      // Moving to the current project returns here. That is before the move permission and name
      // checks, so such a call succeeds without changing, auditing or notifying anything.
      if (sourceProject.getId() == destinationProjectId) {
          return;
      }

      if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, user, flow)) {
          throw new MoveResourceNoResourcePermissionsException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have 'move' permissions for flow " + flowId);
      }

      // Flow names must be unique within a project. This check runs while the flow still has its
      // old project, and before any change is made.
      Flow existingFlow = m_flowDao.findByProjectIdAndName(destinationProjectId, flow.getName());
      if (existingFlow != null) {
          throw new ResourceWithNameExistsException(FlowErrorCode.FLOW_WITH_SAME_NAME_IN_DESTINATION_PROJECT, "Flow '" + flow.getName() + "' already exists in project. '" + destinationProjectId + "'.");
      }

      // The project is changed only after every check has passed. If any check throws, the flow
      // keeps its old project.
      flow.setProjectId(destinationProjectId);

      // Moving out of a project with controlled permissions into one without them resets the flow
      // to default permissions. Moves in any other direction keep the flow's existing permissions.
      if (sourceProject.isControlledPermissionsEnabled() && !destinationProject.isControlledPermissionsEnabled()) {
          m_authorizationService.setDefaultPermissions(serviceUser, siteId, com.elverel.domain.authorization.AuthorizableType.FLOW, flowId);
      }
      // The permission set cache is refreshed on every real move, whether or not the permissions
      // were reset above.
      m_authorizationService.updatePermissionSetCache(serviceUser, siteId, com.elverel.domain.authorization.AuthorizableType.FLOW, flowId);

      //Also reindex the flow's children.
      m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, flowId);
      //Schedule an owner change notification for the flow.
      m_trackerFactory.getPendingItemsTracker().scheduleOwnerChangeNotification(ContentType.FLOW.name(), flowId);
      m_auditService.auditMoveFlow(user.getUserId(), new FlowImpl(flow), sourceProject.getId(), destinationProject.getId());
      // This is marked as affecting derived permissions because the flow now inherits from a
      // different project.
      m_vizportalNotificationService.publish(Topic.FLOW_UPDATED,
          FlowEventParams.builder()
              .setFlowId(flowId)
              .setSiteId(siteId)
              .setAffectsDerivedPermissions(true)
              .build());
  }

   @Transactional
   public IFlowUserSettings setFlowUserSettingEmbedMode(IAuthenticatedUser callingUser, String luid, boolean shouldEmbedCredentials) {
      // The flow is looked up by LUID with the caller's identity, and its numeric id is then used
      // for the capability check.
      IFlow flow = getFlowByLuid(callingUser, luid);
      // Service process users are passed through as such, so the capability check can treat them
      // differently.
      verifyPermissions(callingUser.isServiceProcessUser(), callingUser.getUserId(), AuthorizableType.FLOW, flow.getId(), Cap.web_authoring_for_flows);
      return m_flowUserSettingsManager.setFlowUserSettingsShouldEmbedCredentials(callingUser, flow, shouldEmbedCredentials);
   }

  @Transactional
  public void setFlowDescription(IAuthenticatedUser user, int flowId, String description) {
      checkMaestroFeatureFlag();
      // The description must not be null. Trimming happens before both the length check and the
      // equality check, so text differing only in surrounding whitespace counts as unchanged.
      description = description.trim();
      int descriptionMaxLength = m_app.getInt("vizportal.max_description_length");
      // The limit is compared against UnicodeUtils' character count, not String.length(), and is
      // read from config on each call.
      if (UnicodeUtils.getUnicodeCharacterCount(description) > descriptionMaxLength) {
          throw new InvalidParameterException(FlowErrorCode.FLOW_DESCRIPTION_TOO_LONG, "description cannot have more than " + descriptionMaxLength + " characters");
      }

      Flow current = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
      if (current == null) {
          throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
      }

      // An unchanged description returns before the permission check, with no reindex, audit or
      // notification.
      if (current.getDescription() != null && current.getDescription().equals(description)) {
          return;
      }

      if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, current)) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " is not admin, project leader, or flow owner, nor does the user have write permissions for flow: " + flowId);
      }
      current.setDescription(description);

      m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
      m_auditService.auditUpdateFlow(user.getUserId(), new FlowImpl(current));
      m_vizportalNotificationService.publish(Topic.FLOW_UPDATED, new FlowEventParams(flowId, current.getSiteId().intValue()));
  }

  @Transactional
  public void removeFlowVersionContent(IAuthenticatedUser user, int flowId, int versionNumber) {
      checkMaestroFeatureFlag();

      Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
      if (flow == null) {
          throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
      }

      if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.VERSION_MANAGEMENT, user, flow)) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getName() + " does not have version management permissions for flow " + flow.getId());
      }

      removeVersionContent(user, flowId, versionNumber);
      // The flow's encryption state is recomputed from the versions left after this removal.
      m_flowFileStoringHandler.updateEncryptionStateBasedOnVersions(flow);
   }

  @Transactional
  public void removeAllFlowVersionsOnSite(IAuthenticatedUser user) {
      checkMaestroFeatureFlag();

      super.removeAllVersionsOnSite(user);
  }

  /**
   * Remove excess Flow versions on a site. Only a service process user may do this.
   */
  @Transactional
  public void deleteExcessVersionsFromFlows(IAuthenticatedUser serviceProcessUser, int siteId, int revisionsToKeep) {
      // When the feature flag is off, this returns quietly instead of calling
      // checkMaestroFeatureFlag as the other operations do.
      if (!m_isMaestroServerV1Enabled) {
          return;
      }

      if (!serviceProcessUser.isServiceProcessUser()) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can delete excess versions");
      }
      // The DAO gets one fewer than the requested count. For example, a limit of 5 is passed on as
      // 4, because the head revision is kept on top of that number.
      revisionsToKeep--; // the head revision is not counted in the limit
      m_flowVersionDao.deleteExcessVersionsFromResources(siteId, revisionsToKeep);
  }

  /**
   * Count amount of Flows versions that would be removed for the given limit.
   */
  @Transactional
  public int getNumExcessRevisionsForLimit(IAuthenticatedUser callingUser, int limit) {
      // When the feature flag is off, no flow revisions count as excess.
      if (!m_isMaestroServerV1Enabled) {
          return 0;
      }
      return super.getNumExcessRevisions(callingUser, limit);
  }

  @Transactional
  public void addFlowTags(IAuthenticatedUser user, int flowId, Set<String> tags) {
      checkMaestroFeatureFlag();
      Flow flow = m_flowDao.findBySiteIdAndId(user.getSiteId(), flowId);
      if (flow == null) {
          throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND, "Flow with id " + flowId + " could not be found.");
      }

      if (!m_flowActionsPermissionsHelper.canPerformAction(ContentAction.ADD_REMOVE_TAGS, user, flow)) {
          throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "User " + user.getUserId() + " does not have the add tag permissions for flow " + flowId);
      }

      // Site membership is ensured before the tags are attached for this user.
      m_userService.ensureSiteMembership(user);
      m_tagService.addTagsForContent(user, flowId, tags, ContentType.FLOW);
      m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.FLOW, IPendingSearchUpdate.IndexOperation.UPDATE, flowId);
  }
}
