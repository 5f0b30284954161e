package com.elverel.cluster.zk;

import com.elverel.tabadmin.repository.ActiveRepositoryFactory;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The lookup of the active repository for the programs that scan com.elverel: hands on to
 * ActiveRepositoryFactory's dynamic lookup (the coordination service, else the configured host).
 */
@Component
public class MasterNodeRetriever implements IMasterNodeRetriever {
    private final IMasterNodeRetriever m_lookup = new ActiveRepositoryFactory().getDynamicPgsqlInfo();

    @Override
    public IMasterNodeValue getPgsqlMasterWithConfigFallback(Map<String, Object> config) throws Exception {
        return m_lookup.getPgsqlMasterWithConfigFallback(config);
    }
}
