package com.elverel.model.vizql.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.aspects.MetricsAspect;
import com.elverel.aspects.RequestMetrics;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.ICapability;
import com.elverel.domain.authorization.IEffectivePermission;
import com.elverel.domain.authorization.IEffectivePermissionsMatrix;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.publicservice.viewoption.IViewOptionService;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.model.workgroup.util.SessionSite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Works out which capabilities a user holds when viewing a viz. If the user lacks read access, it
 * falls back to the site guest user.
 */
public class VizqlAuthorizationService implements IVizqlAuthorizationService {

  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  private final IUserCapabilityService m_userCapabilityService;
  private final IUserService m_userService;
  private final ISiteSettingsService m_siteSettingsService;
  private final IViewOptionService m_viewOptionService;
  private final IViewDao m_viewDao;

  /**
   * Describes the getCapabilitiesForVizViewing execution for the metrics and transaction advice.
   * It is set in the static initializer before any call.
   */
  private static JoinPoint.StaticPart ajc$tjp_0;

  static {
    ajc$preClinit();
  }

  /**
   * These capabilities are added together when the workbook's view options allow data access and
   * removed together when they do not.
   */
  static final Set<Cap> VIEW_DATA_ACCESS_CAPABILITIES =
      ImmutableSet.of(Cap.vud, Cap.export_data, Cap.export_xml, Cap.explain_data);

  public VizqlAuthorizationService(
      IAppConfig app,
      IAuthorizationService authorizationService,
      IUserCapabilityService userCapabilityService,
      IUserService userService,
      ISiteSettingsService siteSettingsService,
      IViewOptionService viewOptionService,
      IViewDao viewDao) {

      m_app = app;
      m_authorizationService = authorizationService;
      m_userCapabilityService = userCapabilityService;
      m_userService = userService;
      m_siteSettingsService = siteSettingsService;
      m_viewOptionService = viewOptionService;
      m_viewDao = viewDao;

  }

  @Override
  @RequestMetrics
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  @Cacheable("vizqlauthz")
  @SuppressWarnings("unchecked")
  public Set<Cap> getCapabilitiesForVizViewing(IAuthenticatedUser authUser, int viewId, boolean isAuthoring) {
    // Runs the body inside the transaction aspect
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    // The slot order must match what VizqlAuthorizationService$AjcClosure1 reads: target, user,
    // boxed viewId, boxed isAuthoring.
    Object[] args = new Object[4];
    args[0] = this;
    args[1] = authUser;
    args[2] = Conversions.intObject(viewId);
    args[3] = Conversions.booleanObject(isAuthoring);
    return (Set<Cap>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
        new VizqlAuthorizationService$AjcClosure1(args), ajc$tjp_0);
  }

  /**
   * As part of getCapabilitiesForVizViewing() we may want to fetch the capabilities twice.  Once for the given
   * user and again as the site guest user if the given user has no read access and guests are enabled on the site.
   * This gathers that logic into one place so it can be safely reused when multiple users need have their caps
   * fetched.
   *
   * @param authUser  The user to fetch the capabilities of
   * @param view      The view being checked
   * @param wb        The workbook that the view is contained in.
   * @returns      The set of the authUser's view capabilities
   */
  @VisibleForTesting
  Set<Cap> getUserAllowedCapabilitiesForView(IAuthenticatedUser authUser, View view, Workbook wb) {
    // Missing input yields an empty set. Because that set lacks read, the caller's later checks
    // deny all access.
    if (authUser == null || view == null | wb == null) {
      return Collections.emptySet();
    }

    int workbookId = wb.getId();

    // Fetch capabilities for the view that explicitly have permissions set
    List<Cap> capabilities = new ArrayList<>();
    // Every view capability is requested from the matrix, in display order.
    for (final ICapability c : m_authorizationService.getCapabilitiesInDisplayOrder(authUser, AuthorizableType.VIEW)) {
      capabilities.add(c.getCap());
    }

    // The matrix covers one user and one view only.
    IEffectivePermissionsMatrix matrix = m_authorizationService.getEffectivePermissionsIfAuthorized(
        authUser,
        Collections.singletonList(authUser.getUserId()),
        AuthorizableType.VIEW,
        Collections.singletonList(view.getId()),
        capabilities);

    Set<Cap> allowedCaps = Sets.newHashSet();
    for (Cap cap : matrix.getCapabilities()) {
      IEffectivePermission effectivePermission = matrix.getEffectivePermission(authUser.getUserId(), view.getId(), cap);
      // A capability counts only if its permission is present and its reason is allowed. A null or
      // denied entry leaves it out.
      if (effectivePermission != null && effectivePermission.getPermissionReason().isAllowed()) {
        allowedCaps.add(cap);
      }
    }

    // Fetch the export_xml and explain_data capabilities for the workbook and add them to allowedCaps if allowed.
    // explain_data is also allowed when the explain data permission feature is off.
    if (m_authorizationService.userHasCapabilityForContents(authUser, AuthorizableType.WORKBOOK,
        Collections.singletonList(workbookId), Cap.export_xml)) {
      allowedCaps.add(Cap.export_xml);
    }

    // explain_data is also granted whenever the ExplainDataPermission feature is off, whatever the
    // workbook permission.
    if (m_authorizationService.userHasCapabilityForContents(authUser, AuthorizableType.WORKBOOK,
        Collections.singletonList(workbookId), Cap.explain_data) ||
        !m_app.getBool("features.ExplainDataPermission")) {
      allowedCaps.add(Cap.explain_data);
    }

    // Runs before the data-access step so the implied export_data is removed along with the other
    // data-access capabilities when access is off. For example, {read, vud} becomes {read, vud,
    // export_data}.
    addImpliedCapabilities(allowedCaps);

    // if the authenticated user is an effective owner of the workbook, they get it all. Otherwise, check
    // whether data access is allowed, and if so, add in the view data access capabilities.
    boolean userIsWorkbookEffectiveOwner =
        m_authorizationService.isEffectiveOwner(authUser, AuthorizableType.WORKBOOK, workbookId);
    if (userIsWorkbookEffectiveOwner) {
      allowedCaps.addAll(Sets.newHashSet(m_authorizationService.getViewCapsIncludingVizqlCaps()));
      allowedCaps = m_userCapabilityService.filterCapsByUser(authUser.getUser(), allowedCaps);
    } else if (isViewOptionsEnabled()) {
      ViewOptions viewOptions = m_viewOptionService.getViewOptionsForWorkbook(workbookId);
      if (viewOptions.allowDataAccess) {
        // add the data access capabilities to the mix only if they are allowed
        allowedCaps.addAll(VIEW_DATA_ACCESS_CAPABILITIES);
        allowedCaps = m_userCapabilityService.filterCapsByUser(authUser.getUser(), allowedCaps);
      } else {
        // Strips these even when they were granted explicitly on the view.
        allowedCaps.removeAll(VIEW_DATA_ACCESS_CAPABILITIES);
      }
    }

    // If explain_data has not been flipped on, remove explain_data from the existing set.
    if (!isExplainDataSiteControlEnabled()) {
      // Runs last, so it overrides the owner grant and the feature-flag grant of explain_data.
      allowedCaps.remove(Cap.explain_data);
    }

    return allowedCaps;
  }

  private boolean isGuestEnabled(int siteId) {
    return m_siteSettingsService.isGuestEnabledOnSite(siteId);
  }

  // Returns true if explain data is enabled for the session's site, or site control of it is turned off
  private boolean isExplainDataSiteControlEnabled() {
    return SessionSite.getSite().getSiteSettings().isExplainDataEnabled() ||
           !m_app.getBool("features.ExplainDataSiteControl");
  }
  
  private IAuthenticatedUser getGuestIAuthenticatedUser(int siteId) {

    IUser guestIUser = m_userService.getGuestUser(siteId);
    IAuthenticatedUser serviceProcessUser;
    IAuthenticatedUser guestUser;

    if (guestIUser == null) {
      return null;
    }
    serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
    guestUser = m_authorizationService.impersonateUser(serviceProcessUser, guestIUser.getId());

    return guestUser;
  }

  private boolean isStatefulSharingEnabled() {
    return m_app.getBool("public.enabled") && m_app.getBool("statefulurl.enabled");
  }

  private boolean isViewOptionsEnabled() {
    return m_app.getBool("public.enabled");
  }

  /**
   * Mutates the given set in place.
   */
  static void addImpliedCapabilities(Set<Cap> capabilities) {
    if (capabilities.contains(Cap.vud)) {
      capabilities.add(Cap.export_data);
    }
  }

  // Body of getCapabilitiesForVizViewing, invoked through VizqlAuthorizationService$AjcClosure1
  static final Set<Cap> getCapabilitiesForVizViewing_aroundBody0(VizqlAuthorizationService ajc$this,
      IAuthenticatedUser authUser, int viewId, boolean isAuthoring) {
    try {
      // The matching after-advice in the finally block runs on every exit, including exceptions.
      MetricsAspect.aspectOf().ajc$before$com_elverel_aspects_MetricsAspect$1$5f4147ed(ajc$tjp_0);

      int siteId = authUser.getSiteId();
      Set<Cap> capabilities;
      View view = ajc$this.m_viewDao.findById(viewId);
      Workbook workbook = view.getWorkbook();

      capabilities = ajc$this.getUserAllowedCapabilitiesForView(authUser, view, workbook);

      // Guests get no second lookup. The retry happens only when read is missing and the site
      // allows guests.
      if(!authUser.isGuest() && ajc$this.isGuestEnabled(siteId) && capabilities.contains(Cap.read) == false) {

        // user doesn't have read permission. If the site is guest-enabled, an anon (guest) user may have access
        // so we need to check again, this time as the guest user
        IAuthenticatedUser guestUser = ajc$this.getGuestIAuthenticatedUser(siteId);

        if (guestUser != null) {
          capabilities = ajc$this.getUserAllowedCapabilitiesForView(guestUser, view, workbook);
        }
      }

      // if stateful url is disabled, remove it from the set of caps
      if (ajc$this.isStatefulSharingEnabled() == false) {
        capabilities.remove(Cap.stateful_url);
      }

      // if authoring is disabled, remove web_authoring cap from the set of caps
      if (SessionSite.getAuthoringDisabled()) {
        capabilities.remove(Cap.web_authoring);
      }

      // if the 'read' cap wasn't found for the user, clear the returned set of capabilities - no access period
      if (capabilities.contains(Cap.read) == false) {
        capabilities.clear();
      }

      // if 'isauthoring' is requested, require "web_authoring" cap, if missing return empty (client just sees "error")
      if (isAuthoring && capabilities.contains(Cap.web_authoring) == false) {
        capabilities.clear();
      }

      // if any access remains, add the caps for the user's site role.
      if (capabilities.size() > 0) {
        // Site-role capabilities come from the original user even when the guest user's view
        // capabilities were used.
        capabilities.addAll(ajc$this.m_userCapabilityService.fetchCapsForUserSiteRole(authUser.getUser()));
      }

      return capabilities;
    } finally {
      MetricsAspect.aspectOf().ajc$after$com_elverel_aspects_MetricsAspect$2$5f4147ed(ajc$tjp_0);
    }
  }

  // Builds the join point used by the advice around getCapabilitiesForVizViewing
  private static void ajc$preClinit() {
    Factory factory = new Factory("VizqlAuthorizationService.java", VizqlAuthorizationService.class);
    // This signature must stay in step with getCapabilitiesForVizViewing: public, taking
    // (IAuthenticatedUser, int, boolean) and returning Set.
    ajc$tjp_0 = factory.makeSJP("method-execution",
        factory.makeMethodSig("1", "getCapabilitiesForVizViewing",
            "com.elverel.model.vizql.util.VizqlAuthorizationService",
            "com.elverel.domain.user.IAuthenticatedUser:int:boolean", "authUser:viewId:isAuthoring", "",
            "java.util.Set"), 100);
  }

}
