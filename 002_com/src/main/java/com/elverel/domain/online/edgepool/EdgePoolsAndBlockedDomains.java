/*
 * Bundles the pool models and blocked domain names from one registry listing, as built by the
 * admin client's getAllPools; both lists are stored and returned exactly as passed, without
 * copying.
 */
package com.elverel.domain.online.edgepool;

import com.vallalor.edgepoolregistry.v1.PoolModelProtobuf.PoolModel;

import java.util.List;

public class EdgePoolsAndBlockedDomains {

    private final List<PoolModel> m_pools;
    private final List<String> m_blockedDomains;

    public EdgePoolsAndBlockedDomains(List<PoolModel> pools, List<String> blockedDomains) {
        m_pools = pools;
        m_blockedDomains = blockedDomains;
    }

    public List<PoolModel> getPools() {
        return m_pools;
    }

    public List<String> getBlockedDomains() {
        return m_blockedDomains;
    }
}
