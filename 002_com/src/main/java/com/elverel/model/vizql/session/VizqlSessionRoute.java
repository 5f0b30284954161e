/*
 * Holds one sticky-session route: its session id, client number and client count under a fixed
 * sticky key. updateRouteInformation asks the routing manager for fresh client data for a new
 * session id and copies it into the route. A client number of -1 marks the default route. The
 * client count stays 0 until the first update.
 */
package com.elverel.model.vizql.session;

import com.elverel.nativeapi.session.VqlSessionId;

final class VizqlSessionRoute implements IVizqlSessionRoutingManager.IVizqlSessionRoute {
   private final VizqlSessionRoutingManager m_vizqlSessoinRoutingManager;
   private final String m_stickySessionKey;

   private VqlSessionId m_sessionId;
   /**
    * Set only by updateRouteInformation; a route built through newRoute reports 0.
    */
   private int m_clientCount = 0;
   private int m_clientNum;

   private VizqlSessionRoute(VizqlSessionRoutingManager vizqlSessoinRoutingManager, VqlSessionId vqlSessionId,
                  String stickySessionKey, int clientNum) {
      m_vizqlSessoinRoutingManager = vizqlSessoinRoutingManager ;
      m_sessionId = vqlSessionId;
      m_stickySessionKey = stickySessionKey;
      m_clientNum = clientNum;
   }

   public static IVizqlSessionRoutingManager.IVizqlSessionRoute newRoute(VizqlSessionRoutingManager vizqlSessoinRoutingManager,
                                             Client.SessionIdAndClientId sessionIdAndClientId,
                                             String stickySessionKey) {
      return new VizqlSessionRoute(vizqlSessoinRoutingManager, sessionIdAndClientId.getSessionId(), stickySessionKey,
            sessionIdAndClientId.getClientNum());
   }

   @Override
   public VqlSessionId getSessionId() {
      return m_sessionId;
   }

   @Override
   public int getClientNum() {
      return m_clientNum;
   }

   @Override
   public void updateRouteInformation(VqlSessionId sessionId) {
      // The manager is queried before any field is assigned, so if that call throws, the route
      // keeps its old session id and client data.
      Client.ClientIdAndCount clientIdAndCount = m_vizqlSessoinRoutingManager.updateClientInformation(sessionId, m_stickySessionKey);

      m_sessionId = sessionId;
      m_clientNum = clientIdAndCount.getClientNum();
      m_clientCount = clientIdAndCount.getClientCount();
   }

   @Override
   public int getClientCount() {
      return m_clientCount;
   }

   @Override
   public boolean isDefaultRoute() {
      // -1 is the client number that marks the default route, whether it came from newRoute or
      // from an update.
      return m_clientNum == -1;
   }

   @Override
   public String getStickySessionKey() {
      return m_stickySessionKey;
   }

}
