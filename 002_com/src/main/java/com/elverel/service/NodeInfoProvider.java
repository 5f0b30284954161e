package com.elverel.service;

import java.util.Objects;

/**
 * Tells which node this is, from the node id of the node's environment manifest.
 */
public class NodeInfoProvider implements INodeInfoProvider {

    private final EnvironmentManifest m_environmentManifest;

    public NodeInfoProvider(EnvironmentManifest environmentManifest) {
        m_environmentManifest = Objects.requireNonNull(environmentManifest, "environmentManifest");
    }

    public NodeInfoProvider(ServiceEnvironment serviceEnvironment) {
        this(serviceEnvironment.getEnvironmentManifest());
    }

    @Override
    public String getUniqueNodeIdentifier() {
        return m_environmentManifest.getNodeId();
    }
}
