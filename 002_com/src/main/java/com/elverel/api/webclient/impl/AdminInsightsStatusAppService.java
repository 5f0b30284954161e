package com.elverel.api.webclient.impl;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.webclient.viewmodels.AdminInsightsViewModel;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The AdminInsights status app service supports the background status notification and the configuration app
 */
@ApiRegistry(teamAlias="ce-pds")
@WebClientApiMethodCollection
public class AdminInsightsStatusAppService
{
   /** The logger for this class. */
   private static final Logger LOGGER = LoggerFactory.getLogger(AdminInsightsStatusAppService.class);

   private final IProjectService m_projectService;
   private final ISiteSettingsService m_siteSettingsService;
   private final IAppConfig m_app;

   /**
    * Constructor.
    *
    * @param projectService - the project service responsible for retrieving the installed projects
    */
   @Autowired
   public AdminInsightsStatusAppService(
           final IAppConfig app,
           final IProjectService projectService,
           ISiteSettingsService siteSettingsService)
   {
      m_projectService = projectService;
      m_siteSettingsService = siteSettingsService;
      m_app = app;
   }

   /**
    * Get project ID for admin insights.
    *
    * @param user
    *           the user
    * @return admin insights project ID
    */
   @ApiRegistry(
           teamAlias = "Cloud-Admin-Experience",
           supports = "AdminInsights",
           criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
           latencyProfile = ApiRegistry.LatencyProfile.FAST
   )
   @RemotedMethod
   @Instrumented("api.webClient.getAdminInsightsProjectId")
   public AdminInsightsViewModel getAdminInsightsProjectId(final IAuthenticatedUser user) {
      // Any exception, including a failed project lookup, becomes the (-1, -1) model instead of an
      // error to the client.
      try {
         return new AdminInsightsViewModel(getAdminInsightsProject(user));
      }
      catch (Exception e){
         LOGGER.error("Exception while getting admin insights project: " + e.getMessage());
         return new AdminInsightsViewModel(-1, -1);
      }
   }

   /**
    * Get configuration of admin insights
    *
    * @param user
    *           the user
    * @return admin insights project ID and publish frequency
    */
   @ApiRegistry(
           teamAlias = "Cloud-Admin-Experience",
           supports = "AdminInsights",
           criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT,
           latencyProfile = ApiRegistry.LatencyProfile.FAST
   )
   @RemotedMethod
   @Instrumented("api.webClient.getAdminInsightsConfiguration")
   public AdminInsightsViewModel getAdminInsightsConfiguration(final IAuthenticatedUser user) {
      // The result is (-1, -1) whenever no project exists or any step throws. Callers treat -1 as
      // "not configured".
      try {
         int projectId = getAdminInsightsProject(user);

         // Only get the frequency setting if there is an actual project ID
         if(projectId != -1)
         {
            ISiteSettings siteSettings = m_siteSettingsService.getSiteSettings(user.getSiteId());
            // The publish frequency is sent as its numeric id, not as the enum.
            return new AdminInsightsViewModel(projectId, siteSettings.getAdminInsightsPublishFrequency().getId());
         }
      }
      catch (Exception e){
         LOGGER.error("Exception while getting admin insights project or frequency: " + e.getMessage());
      }
      return new AdminInsightsViewModel(-1, -1);
   }

   /**
    * Helper method to get the admin insights project.
    *
    * @param user
    *           the user
    * @return admin insights project ID
    */
   private int getAdminInsightsProject(final IAuthenticatedUser user) throws Exception
   {
      // Yields -1 when the site has no admin insights project. With several projects, the first in
      // the service's order is used and an error is logged, so the result depends on that
      // ordering.
      List<IProject> adminInsightsProjects = m_projectService.getAdminInsightsProjects(user);
      int projectId = -1;
      // expecting only one admin insights project per site
      if (adminInsightsProjects.size() > 1) {
         LOGGER.error(String.format("Site, with ID: %d has multiple admin insights projects", user.getSiteId()));

         // on this error, return the first one
         projectId = adminInsightsProjects.get(0).getId();
      }
      else if (adminInsightsProjects.size() == 1) {
         projectId = adminInsightsProjects.get(0).getId();
      }

      // -1 never clashes with a real id only if project ids are non-negative. Both callers rely on
      // -1 to mean "none".
      return projectId;
   }
}
