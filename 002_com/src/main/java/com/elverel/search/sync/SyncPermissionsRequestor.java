/*
 * Publishes one permission-sync request on the message bus for each pair of a site and a key of
 * the injected service map. requestPermissionsSync lists the luids of all sites as the service
 * process user. For each site, it builds a SyncSearchPermissions message carrying the site luid
 * and the key as resource type. A failed publish for one pair is logged and the loops move on.
 */
package com.elverel.search.sync;

import com.google.protobuf.Any;
import com.vallalor.messagebus.clients.tableauserver.MessageBusClient;
import com.vallalor.messagebus.searchcontent.v1.SyncSearchPermissions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tableau.content.sync.IOriginalService;

@Component
public class SyncPermissionsRequestor implements ISyncPermissionsRequestor
{
   private final Logger m_logger = LoggerFactory.getLogger(SyncPermissionsRequestor.class);
   /**
    * Message bus topic for permission sync requests
    */
   static final String SYNC_PERMISSIONS_TOPIC_NAME = "search-permissions-sync";

   private final IAuthorizationService m_authorizationService;
   private final ISiteService m_siteService;
   /**
    * Only the keys are read, and they are sent as resource types; the service values are never
    * called here.
    */
   private final Map<String, IOriginalService> m_originalServiceMap;

   @Autowired
   public SyncPermissionsRequestor(
      IAuthorizationService authorizationService,
      ISiteService siteService,
      @Autowired(required = false) Map<String, IOriginalService> originalsToServiceKeyMap)
   {
      m_authorizationService = authorizationService;
      m_siteService = siteService;
      // A null map, possible because injection is not required, is replaced by an empty one, so
      // the loops then publish nothing.
      m_originalServiceMap = originalsToServiceKeyMap != null ? originalsToServiceKeyMap : Collections.emptyMap();
   }

   /**
    * Requests permissions sync for each type for each site on server
    */
   @Override
   public void requestPermissionsSync()
   {
      // get service process user
      IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();

      // get site ids for all sites
      List<UUID> allSiteLuids = m_siteService.getAllSiteLuids(svcProcessUser);
      m_logger.info("Retrieved " + allSiteLuids.size() + " site luids for search perms synchronization");
      // Sites are handled one after another on the calling thread.
      for (UUID siteId : allSiteLuids)
      {
         requestPermissionsSyncForSite(siteId);
      }
   }

   private void requestPermissionsSyncForSite(UUID siteLuid)
   {
      // The order of the keys follows the injected map's iteration order.
      for (String originalType : m_originalServiceMap.keySet())
      {
         try
         {
            SyncSearchPermissions syncMessage =
               SyncSearchPermissions.newBuilder()
               .setSiteLuid(siteLuid.toString())
               .setResourceType(originalType).build();
            // A client instance is requested by this class's name for each publish; the message is
            // packed into a protobuf Any, which stores its type URL alongside its bytes.
            MessageBusClient.getInstance(SyncPermissionsRequestor.class.getName())
                            .publish(SYNC_PERMISSIONS_TOPIC_NAME, Any.pack(syncMessage));
            m_logger.info(MessageFormat.format(
               "Published {0} message for site:{1} type:{2}",
               SYNC_PERMISSIONS_TOPIC_NAME, siteLuid.toString(), originalType));
         }
         catch(Exception ex)
         {
            // Errors are caught per site and type, so one failed publish does not stop the
            // remaining types and sites.
            m_logger.error(MessageFormat.format(
               "Error while publishing {0} message for site:{1} type:{2}",
               SYNC_PERMISSIONS_TOPIC_NAME, siteLuid.toString(), originalType), ex);
         }
      }
   }
}
