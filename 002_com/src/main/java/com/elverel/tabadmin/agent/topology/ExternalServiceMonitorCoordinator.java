/*
 * Enters this agent in a ZooKeeper leader election for external-service monitoring. While it
 * leads, it keeps the external host, status, topology and configuration stores and the gateway
 * companion running. LeaderWorker is started on context refresh and calls leaderCallback when this
 * agent wins. That thread prepares the stores, then parks on a semaphore until stop releases it or
 * the thread is interrupted, and tears everything down on the way out. Leadership thus lasts as
 * long as leaderCallback stays blocked.
 */
package com.elverel.tabadmin.agent.topology;

import com.elverel.tabadmin.agent.configuration.ExternalConfigurationStore;
import com.elverel.tabadmin.agent.independentgateway.IndependentGatewayCompanion;
import com.elverel.tabadmin.agent.status.ExternalStatusStore;
import com.elverel.tabadmin.agent.zookeeper.LeaderWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import java.util.concurrent.Semaphore;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Coordinates leader election between the agents and starting the leader lifecycle
 * in order to track external services.
 */
@Component
@ConditionalOnExpression("${features.ExternalServices} and ${tabadminagent.externalservice.status_monitoring.enabled}")
public class ExternalServiceMonitorCoordinator implements LeaderWorker.ILeaderCallback {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExternalServiceMonitorCoordinator.class);

  /**
   * Starts with zero permits, so acquire in leaderCallback blocks until stop releases one. If stop
   * runs while no leader thread waits, the permit stays and a later acquire returns at once.
   */
  private final Semaphore m_exitControllerSemaphore = new Semaphore(0, true);

  private final ZooKeeperConnection m_zkConnection;
  private final TabadminZNodeLayout m_zkPaths;

  private final ExternalHostStore m_externalHostStore;
  private final ExternalStatusStore m_externalStatusStore;
  private final ExternalTopologyStore m_externalTopologyStore;
  private final ExternalConfigurationStore m_externalConfigurationStore;
  private final IndependentGatewayCompanion m_independentGatewayCompanion;

  private final LeaderWorker m_leaderWorker;

  @Autowired
  public ExternalServiceMonitorCoordinator(ZooKeeperConnection zkConnection,
      TabadminZNodeLayout zkPaths,
      ExternalHostStore externalHostStore,
      ExternalStatusStore externalStatusStore,
      ExternalTopologyStore externalTopologyStore,
      ExternalConfigurationStore externalConfigurationStore,
      IndependentGatewayCompanion independentGatewayCompanion) {

    m_zkConnection = zkConnection;
    m_zkPaths = zkPaths;
    m_externalHostStore = externalHostStore;
    m_externalStatusStore = externalStatusStore;
    m_externalTopologyStore = externalTopologyStore;
    m_externalConfigurationStore = externalConfigurationStore;
    m_independentGatewayCompanion = independentGatewayCompanion;

    // The callback is registered here, before onApplicationEvent calls start on the worker.
    m_leaderWorker = new LeaderWorker(m_zkConnection, m_zkPaths.getExternalServicesLeaderPath());
    m_leaderWorker.setCallback(this);
  }

  @EventListener
  public void onApplicationEvent(ContextRefreshedEvent event) {

    LOGGER.info("Joining leadership election...");

    m_leaderWorker.start();
  }

  /**
   * Returning from this callback gives up leadership. An exception from gainLeadership is logged
   * and skips the wait, and the finally block runs loseLeadership in every case, including after a
   * partial start.
   */
  @Override
  public void leaderCallback() {
    try {
      gainLeadership();
      try {
        LOGGER.debug("Sleeping until interrupted or told to stop");
        m_exitControllerSemaphore.acquire();
      } catch (InterruptedException e) {
        LOGGER.info("Interrupted in leaderCallback(); giving up leadership");
      }
    } catch (Exception e) {
      LOGGER.error("Could not gain leadership! ", e);
    } finally {
      loseLeadership();
    }
  }

  @PreDestroy
  public void stop() {
    LOGGER.info("Stopping");

    // The worker is stopped first; the released permit then wakes a thread parked in
    // leaderCallback so it runs loseLeadership and returns.
    m_leaderWorker.stop();
    m_exitControllerSemaphore.release();
  }

  /**
   * Also runs after a failed or partial gainLeadership, so every stop here is called even for
   * stores that were never started.
   */
  void loseLeadership() {

    LOGGER.info("Lost leadership; I will stop managing external services lifecycles");

    m_externalHostStore.stop();
    m_externalStatusStore.stop();
    m_externalTopologyStore.stop();
    m_externalConfigurationStore.stop();
    m_independentGatewayCompanion.disable();
  }

  void gainLeadership() {

    LOGGER.info("Gained leadership; I will start managing external services lifecycles");

    // Clear previous nodes since they may be stale.
    m_externalConfigurationStore.clear();
    m_externalTopologyStore.clear();

    // hostChanged takes care of triggering the TopologyChanged.
    m_externalStatusStore.start();
    m_externalHostStore.start();
    m_independentGatewayCompanion.enable();

    LOGGER.debug("Finished performing leadership prep");
  }
}
