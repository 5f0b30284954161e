/*
 * Serves pool administration by combining two services. The pool registry client holds pools,
 * their mapped domain names and the blocked domain list. The remote agent service holds each
 * agent's pooled flag and pool id. Reads fetch both lists and join agents to pools by pool id in
 * memory, while writes either call the registry or send RemoteAgentUpdate batches. updatePool
 * accepts one kind of change per call, and the pseudo pool ids DEFAULT, BLOCKED and UNASSIGNED get
 * special handling in the domain and agent paths.
 */
package com.elverel.domain.online.edgepool;

import com.vallalor.edgepoolregistry.v1.PoolModelProtobuf;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.online.edgepool.clients.edgepoolregistry.IEdgePoolRegistryAdminServiceClient;
import com.elverel.domain.online.edgepool.exceptions.errorcodes.EdgePoolAdminErrorCode;
import com.elverel.domain.online.remoteagents.IRemoteAgent;
import com.elverel.domain.online.remoteagents.IRemoteAgentService;
import com.elverel.domain.online.remoteagents.RemoteAgentUpdate;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service public class EdgePoolAdminService implements IEdgePoolAdminService
{
  private static final Logger LOGGER = LoggerFactory.getLogger(EdgePoolAdminService.class);
  private final IEdgePoolRegistryAdminServiceClient m_edgePoolRegistryAdminService;
  private final IRemoteAgentService m_remoteAgentService;

  @Autowired
  public EdgePoolAdminService(
      IEdgePoolRegistryAdminServiceClient edgePoolRegistryAdminService,
      IRemoteAgentService remoteAgentService)
  {
    m_edgePoolRegistryAdminService = edgePoolRegistryAdminService;
    m_remoteAgentService = remoteAgentService;
  }

  /**
   * Adds the pool in the registry, then builds its view by re-reading every pool and keeping the
   * one whose id matches the id the add returned. Domains come from its mapped domain names, all
   * marked allowed. Agents are those already carrying the new pool id, keyed by their numeric id
   * as a string.
   */
  public IEdgePool createPool(IAuthenticatedUser actor, String displayName, String bridgeSettingsVersion,
                              String siteId)
  {
    PoolModelProtobuf.PoolModel pool;
    Map<String, IEdgePoolDomain> domains;
    Map<String, IRemoteAgent> remoteAgents;

    try {
      // Use the poolId from the successful response to find this pool
      String poolId = m_edgePoolRegistryAdminService.addEdgePool(actor, displayName);
      LOGGER.info("New pool with poolId " + poolId + " successfully added");

      // We assume that the respective getAllPools call will go through successfully
      List<PoolModelProtobuf.PoolModel> pools = m_edgePoolRegistryAdminService.getAllPools(actor).getPools();
      // If the new id is missing from the list, orElseThrow raises NoSuchElementException, which
      // the catch below turns into NotFoundException; by then the pool has already been added in
      // the registry.
      pool = pools.stream().filter(p -> p.getPoolId().equals(poolId)).findFirst().orElseThrow();

      // Each domain name serves as both id and display name; Collectors.toMap throws
      // IllegalStateException if a name appears twice.
      domains = pool.getMappedDomainNamesList().stream()
          .map(name -> new EdgePoolDomain(name, name, EdgePoolDomainPermissions.IS_ALLOWED))
          .collect(Collectors.toMap(EdgePoolDomain::getId, Function.identity()));

      // Only agents whose pool id already equals the new id are included; duplicate agent ids
      // would make toMap throw IllegalStateException.
      remoteAgents = m_remoteAgentService.getRemoteAgentListForSite(actor,
              true).stream().filter(a -> a.getPoolId().equals(poolId))
          .collect(Collectors.toMap((ra) -> Integer.toString(ra.getId()), Function.identity()));
    } catch (NoSuchElementException e) {
      LOGGER.error(
          "Failed to obtain pool info for the newly created pool; was not present in list of pools");
      throw new NotFoundException(
          EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_POOL_ID_DOES_NOT_EXIST,
          "Newly created pool had a pool id that was not found in the list of pools.");
    }

    return new EdgePool(pool.getPoolId(), pool.getDisplayName(), domains, remoteAgents);
  }

  /**
   * Builds a snapshot with four parts: pools with their allowed domains and agents, agents on the
   * default pool id, unassigned agents, and blocked domains. Pools must be built before the agent
   * loop, because that loop places each agent into its pool's agent map.
   */
  public IEdgePoolAgentsDomains getPools(IAuthenticatedUser actor, String siteId)
  {
    Map<String, IEdgePool> pools = new HashMap<>();
    Map<String, IRemoteAgent> defaultPoolAgents = new HashMap<>();
    Map<String, IRemoteAgent> unassignedAgents = new HashMap<>();
    Map<String, IEdgePoolDomain> blockedDomains = new HashMap<>();

    EdgePoolsAndBlockedDomains poolsAndDomains = m_edgePoolRegistryAdminService.getAllPools(actor);
    List<PoolModelProtobuf.PoolModel> poolsFromEprs = poolsAndDomains.getPools();
    List<String> blockedDomainsFromEprs = poolsAndDomains.getBlockedDomains();

    List<IRemoteAgent> remoteAgentList = m_remoteAgentService.getRemoteAgentListForSite(actor, true);

    // Blocked domains are keyed by name, so a repeated name keeps only its last entry.
    for (String dnsString : blockedDomainsFromEprs) {
      IEdgePoolDomain domain =
          new EdgePoolDomain(dnsString, dnsString, EdgePoolDomainPermissions.IS_BLOCKED);
      blockedDomains.put(dnsString, domain);
    }

    for (PoolModelProtobuf.PoolModel poolFromEprs : poolsFromEprs) {
      Map<String, IEdgePoolDomain> domains =
          poolFromEprs.getMappedDomainNamesList().stream().map(name -> new EdgePoolDomain(name,
                  name, EdgePoolDomainPermissions.IS_ALLOWED))
              .collect(Collectors.toMap(EdgePoolDomain::getId, Function.identity()));

      // Starts empty and mutable; the agent loop below fills it through getAgents(), so it must
      // accept puts.
      Map<String, IRemoteAgent> agents = new HashMap<>();
      IEdgePool pool =
          new EdgePool(poolFromEprs.getPoolId(), poolFromEprs.getDisplayName(), domains,
              agents);
      // Pools are keyed by registry pool id, so a repeated id replaces the earlier pool.
      pools.put(pool.getId(), pool);
    }

    // Each agent lands in exactly one place: pooled with the default pool id goes to the default
    // agents, pooled with a listed pool id goes to that pool, pooled with an unknown pool id goes
    // to unassigned with a warning, and not pooled goes to unassigned. Example: agent 7, pooled
    // with id "p1" while the registry lists only "p2", goes to unassigned under key "7".
    for (IRemoteAgent agent : remoteAgentList) {
      String agentId = Integer.toString(agent.getId());
      if (agent.isPooled()) {
        String poolId = agent.getPoolId();
        // Checked before the pool lookup, so agents on this id never enter the pools map.
        if (poolId.equals("00000000-0000-0000-0000-000000000000")) {
          defaultPoolAgents.put(agentId, agent);
          continue;
        }
        IEdgePool poolForAgent = pools.get(poolId);
        if (poolForAgent != null) {
          poolForAgent.getAgents().put(agentId, agent);
        } else {
          LOGGER.warn("Possible data corruption: Agent " + agentId
              + " has a pool id " + agent.getPoolId()
              + " that does not exist in the EPRS pool list. Placing agent in unassigned pool list.");
          unassignedAgents.put(agentId, agent);
        }
      } else {
        unassignedAgents.put(agentId, agent);
      }
    }

    return new EdgePoolAgentsDomains(pools, defaultPoolAgents, unassignedAgents, blockedDomains, siteId);
  }

  /**
   * Deletes pools one at a time in list order. For each pool it fetches the agent list, sends one
   * batch that marks that pool's agents as not pooled with the default pool id, then removes the
   * pool from the registry. An id joins the result only after both steps succeed.
   */
  public List<String> deletePools(IAuthenticatedUser actor, List<String> poolIds)
  {
    String currentPoolId = null;
    List<String> deletedPoolIds = new ArrayList<>();
    try {
      for (String poolId : poolIds) {
        currentPoolId = poolId;

        LOGGER.info("Starting delete process for pool with poolId " + poolId);

        // Fetched inside the loop, so it is read once per pool being deleted.
        List<IRemoteAgent> remoteAgents = m_remoteAgentService.getRemoteAgentListForSite(actor, true);
        List<IRemoteAgent> agentsToUnassign =
            remoteAgents.stream().filter(ra -> ra.getPoolId().equals(poolId))
                .collect(Collectors.toList());

        List<RemoteAgentUpdate> updates = new ArrayList<>();
        for (IRemoteAgent agent : agentsToUnassign) {
          String currentAgentName = agent.getName();
          // Updates identify each agent by its name, not by its numeric id.
          RemoteAgentUpdate agentUpdate = new RemoteAgentUpdate(currentAgentName);
          agentUpdate.setPooled(false);
          agentUpdate.setPoolId("00000000-0000-0000-0000-000000000000");
          updates.add(agentUpdate);
          LOGGER.info("Adding agent " + currentAgentName + " belonging to poolId: " + poolId
              + "to list to update to unassigned");
        }

        // Called even when no agents matched, in which case the batch is empty.
        m_remoteAgentService.updateRemoteAgents(actor, updates);
        LOGGER.info(
            "Successfully sent request to update agents for pool " + poolId + " to unassigned");
        m_edgePoolRegistryAdminService.removeEdgePool(actor, poolId);
        deletedPoolIds.add(currentPoolId);
      }
    } catch (Exception e) {
      // Any failure stops the loop, and pools already processed stay deleted. Example: for ids [a,
      // b, c] with a failure on b, the log names b and the exception lists only [a].
      if (currentPoolId != null) {
        LOGGER.error(
            "Unassigning of remote agents and pool delete failed at poolId " + currentPoolId);
      }
      LOGGER.error("Partial deletion, successfully deleted the following pool ids: {}",
          deletedPoolIds);
      throw new ServiceUnavailableException(EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_PARTIAL_DELETION,
          "Deleted the following pool ids: " + deletedPoolIds.toString());
    }

    return deletedPoolIds;
  }

  /**
   * Exactly one kind of change per call: displayName alone, domainId together with domainChange,
   * or agentId alone. Every other combination, including all null or displayName together with
   * agentId, falls through to the InvalidParameterException at the end.
   */
  public IEdgePoolChange updatePool(IAuthenticatedUser actor, String poolId, String displayName,
                                    String domainId,
                                    String domainChange, String agentId)
  {
    if (poolId == null) {
      throw new InvalidParameterException(EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_INVALID_CHANGE_TYPE,
          "poolId is a required field");
    }

    if (displayName != null && domainId == null && domainChange == null && agentId == null) {
      return updateDisplayName(actor, poolId, displayName);
    }

    if (displayName == null && domainId != null && domainChange != null && agentId == null) {
      return updateDomain(actor, poolId, domainId, domainChange);
    }

    if (displayName == null && domainId == null && domainChange == null && agentId != null) {
      return updateAgent(actor, poolId, agentId);
    }

    throw new InvalidParameterException(EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_INVALID_CHANGE_TYPE,
        "Incompatible parameters were passed in for updatePool");
  }

  /**
   * DEFAULT maps to the default pool id, and BLOCKED maps to null, which callers read as the
   * blocked-domain list. Any other id, including UNASSIGNED, passes through unchanged.
   */
  private String mapPoolIdToEPRSPoolId(String poolId)
  {
    if (poolId.equals("DEFAULT")) {
      return "00000000-0000-0000-0000-000000000000";
    }
    if (poolId.equals("BLOCKED")) {
      return null;
    }
    return poolId;
  }

  private IEdgePoolChange updateDisplayName(IAuthenticatedUser actor, String poolId, String displayName)
  {
    Boolean success = m_edgePoolRegistryAdminService.updateDisplayName(actor, poolId, displayName);
    if (success) {
      // The result carries only the pool id and the new display name.
      return new EdgePoolChange(poolId, displayName, null, null);
    } else {
      throw new InternalServerErrorException("EPRS returned a failure to update display name.");
    }
  }

  private IEdgePoolChange updateDomain(IAuthenticatedUser actor, String poolId, String domainId,
                                       String domainChange)
  {
    // Rejected first, because the mapping below would pass UNASSIGNED through as if it were a real
    // pool id.
    if (poolId.equals("UNASSIGNED")) {
      throw new InvalidParameterException(
          EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_INVALID_CHANGE_TYPE,
          "Cannot add or remove domains from an unassigned pool; provide a valid pool id for domain changes");
    }
    boolean success;
    String mappedPoolId = mapPoolIdToEPRSPoolId(poolId);

    // Routing: BLOCKED with REMOVE unblocks the domain and BLOCKED with ADD blocks it; DEFAULT or
    // a real id adds the domain to or removes it from that pool. The action must match "ADD" or
    // "REMOVE" exactly, case included.
    if (domainChange.equals("REMOVE")) {
      if (mappedPoolId == null) {
        success = m_edgePoolRegistryAdminService.unblockDomain(actor, domainId);
      } else {
        success = m_edgePoolRegistryAdminService.removeDomainFromPool(actor, mappedPoolId, domainId);
      }
    } else if (domainChange.equals("ADD")) {
      if (mappedPoolId == null) {
        success = m_edgePoolRegistryAdminService.blockDomain(actor, domainId);
      } else {
        success = m_edgePoolRegistryAdminService.addDomainToPool(actor, mappedPoolId, domainId);
      }
    } else {
      throw new InvalidParameterException(
          EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_INVALID_CHANGE_TYPE,
          "Provide either ADD or REMOVE for the domain change.");
    }

    if (success) {
      // The domain slot of the result holds the domain id, not the ADD or REMOVE action.
      return new EdgePoolChange(poolId, null, domainId, null);
    } else {
      throw new InternalServerErrorException("EPRS returned a failure to update domain.");
    }
  }

  /**
   * Moves one agent: BLOCKED is rejected, and the agent is found by comparing its numeric id as a
   * string among all site agents. The target pool id is passed on without being checked against
   * the registry.
   */
  private IEdgePoolChange updateAgent(IAuthenticatedUser actor, String poolId, String agentId)
  {
    String mappedPoolId = mapPoolIdToEPRSPoolId(poolId);
    if (mappedPoolId == null) {
      throw new InvalidParameterException(
          EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_INVALID_CHANGE_TYPE,
          "Can only block domains, not agents; make sure if pool id is blocked, the agent id is not set");
    }
    IRemoteAgent agent;
    try {
      List<IRemoteAgent> agents = m_remoteAgentService.getRemoteAgentListForSite(actor, true);
      agent =
          agents.stream().filter(ag -> Integer.toString(ag.getId()).equals(agentId)).findFirst().orElseThrow();
    } catch (NoSuchElementException e) {
      throw new NotFoundException(
          EdgePoolAdminErrorCode.EDGE_POOL_ADMIN_AGENT_ID_DOES_NOT_EXIST,
          "Agent id was not found in list of remote agents from RAS");
    }

    String agentName = agent.getName();
    RemoteAgentUpdate agentUpdate = new RemoteAgentUpdate(agentName);
    // UNASSIGNED reaches this point unchanged from the mapping and sets the agent to not pooled.
    // DEFAULT becomes pooled with the default pool id, and any other id becomes pooled with that
    // id.
    if (mappedPoolId.equals("UNASSIGNED")) {
      agentUpdate.setPooled(false);
      agentUpdate.setPoolId("00000000-0000-0000-0000-000000000000");
    } else {
      agentUpdate.setPooled(true);
      agentUpdate.setPoolId(mappedPoolId);
    }
    m_remoteAgentService.updateRemoteAgents(actor, Collections.singletonList(agentUpdate));
    return new EdgePoolChange(poolId, null, null, agentId);
  }
}
