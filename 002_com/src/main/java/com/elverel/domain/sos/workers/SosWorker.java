/*
 * An abstract background worker that checks a job's arguments, may skip the run while a global
 * setting lies in the future, and then passes one type name to a subclass's doExecute. execute
 * first requires an injected registry, then exactly one List argument, then exactly one non-blank
 * string inside that list. Subclasses reach the optional registry, the logger and the
 * service-process user through protected getters. getSiteContexts pages through every site visible
 * to that user. A site-bound run through runIfSiteSuspended is refused with an exception.
 */
package com.elverel.domain.sos.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IRegistry;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class for SOS workers.
 */
public abstract class SosWorker extends AbstractWorker {
   /**
    * Built from getClass(), so log lines carry the concrete subclass name, not SosWorker.
    */
   private final Logger m_logger = LoggerFactory.getLogger(getClass());

   private final IGlobalSettingService m_gss;
   private final IAuthorizationService m_authorizationService;
   private final ISiteService m_siteService;

   /**
    * Optional injection: this may stay null, and execute checks it before any subclass code can
    * call getRegistry.
    */
   @Autowired(required=false)
   private IRegistry m_registry;

   /**
    * Page size and the upper bound on the running start index in getSiteContexts; being static and
    * non-final, they are shared by every worker instance.
    */
   private static int s_sitePageSize = 1000;
   private static int s_maxSiteNum = 1000000000;

   protected SosWorker(final IBackgroundJobService backgroundJobService,
                       final ILocalizedStrings localizedStrings,
                       final IGlobalSettingService gss,
                       final IInternationalizationService i18nService,
                       final IAuthorizationService authorizationService,
                       final ISiteService siteService) {
      super(backgroundJobService, localizedStrings, i18nService);
      m_gss = gss;
      m_authorizationService = authorizationService;
      m_siteService = siteService;
   }

   /**
    * Final, so no subclass can skip the argument checks or the setting gate; doExecute is reached
    * only after all of them pass.
    */
   @Override
   @Instrumented("worker.sos.execute")
   @Trace(dispatcher=true, metricName="worker.sos.execute")
   public final void execute(final Object... args) throws Exception {
      Preconditions.checkState(m_registry != null, "SimpleObjectStorage is enabled, but no Registry is available");
      Preconditions.checkArgument(args != null, "args is null");
      Preconditions.checkArgument(args.length == 1, "wrong number of args; expected 1 got " + args.length);

      // The casts here and at the type name throw ClassCastException if args[0] is not a List or
      // its element is not a String; the checks only cover null, size and blankness.
      final List<?> actuals = (List<?>) args[0];
      Preconditions.checkArgument(actuals != null, "args[0] is null");
      Preconditions.checkArgument(actuals.size() == 1, "wrong number of args; expected 1 got " + actuals.size());

      final String typeName = (String) actuals.get(0);
      Preconditions.checkArgument(StringUtils.isNotBlank(typeName), "typeName argument is null or blank");

      // While DO_NOT_REAP_EXTRACTS_BEFORE is set to a time after now, the run only logs the job
      // name and returns without calling doExecute.
      if (m_gss.isSettingLaterThanNow(GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE)) {
         getLogger().info("Temporarily skipping {} due to '{}' setting",
                          getImplementedJobType().getJobName(), GlobalSetting.Setting.DO_NOT_REAP_EXTRACTS_BEFORE.name);
         return;
      }

      doExecute(typeName);
   }

   /**
    * Always throws: this path reports the call as an error and returns no answer.
    */
   @Override
   public boolean runIfSiteSuspended(final Object... args) {
      throw new TableauRuntimeException("Bad method call. " + getClass().getSimpleName() + "job should have no site associated with it.",
                                        new ServerStatusInfo(new TableauErrorCode(1432415763),
                                                             TableauErrorSource.NeedsClassification,
                                                             TableauStatusCode.UNKNOWN));
   }

   protected Logger getLogger() {
      return m_logger;
   }

   protected IRegistry getRegistry() {
      return m_registry;
   }

   protected IAuthenticatedUser getAuthenticatedServiceProcessUser() {
      return m_authorizationService.getAuthenticatedServiceProcessUser();
   }

   /**
    * Pages are requested at start indexes 0, 1000, 2000 and so on, and the loop ends only on an
    * empty page. With 2500 sites the pages hold 1000, 1000 and 500 entries, and a fourth call at
    * 3000 returns none, so there are four calls in all.
    */
   protected List<ISosSiteContext> getSiteContexts() {

		/**
		 * Collects the contexts of all sites, one page at a time, up to s_maxSiteNum.
		 */

      IAuthenticatedUser authenticatedServiceProcessUser = getAuthenticatedServiceProcessUser();
      List<ISite> sites = null;
      List<ISosSiteContext> results = new ArrayList<>();
      int startIdx = 0;
      do {
         sites = m_siteService.getSites(authenticatedServiceProcessUser, startIdx, s_sitePageSize);
         startIdx += s_sitePageSize;
         // Each page passes through a Set before being appended, so entries equal under
         // SosSiteContext's equals collapse only within one page, and the page's order is not
         // kept; repeats across pages stay in the List.
         results.addAll(sites.stream()
                           .map(site -> new SosSiteContext(site.getId(), site.getLuid()))
                           .collect(Collectors.toSet()));
      }
      while (sites != null
             && !sites.isEmpty()
             && startIdx < s_maxSiteNum);
      // Reaching the cap throws instead of returning what was gathered: with a page size of 1000
      // and a cap of 1,000,000,000 this happens after 1,000,000 non-empty pages.
      if (startIdx >= s_maxSiteNum) {
         throw new RuntimeException("the number of sites exceed the maximum limit(" + s_maxSiteNum + ")");
      }
      return results;
   }

   /**
    * Receives the already checked non-blank type name from execute.
    */
   protected abstract void doExecute(String typeName) throws Exception;
}
