package com.elverel.solr.zookeeperauth;

import org.apache.solr.common.cloud.ZkStateReader;

/**
 * A ZkStateReader over a SecureSolrZkClient that it owns: closing the reader closes the client.
 */
public class SecureZkStateReader extends ZkStateReader {

    private final SecureSolrZkClient m_zkClient;

    private SecureZkStateReader(SecureSolrZkClient zkClient) {
        super(zkClient);
        m_zkClient = zkClient;
    }

    public static SecureZkStateReader withEmbeddedSecureSolrZkClient(SecureSolrZkClient zkClient) {
        return new SecureZkStateReader(zkClient);
    }

    @Override
    public void close() {
        try {
            super.close();
        } finally {
            m_zkClient.close();
        }
    }
}
