package com.elverel.endeavour.client;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.endeavour.client.impl.PipelineStartupInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Properties needed to initialize the Endeavour pipeline.
 */
public final class StartupInfo {

    private final PipelineStartupInfo pipelineStartInfo;
    private final boolean invalidContextLogged;
    /**
     * Names a resource keeps when the user has not opted in; every other attribute is removed. The
     * set is filled once in the static block and never exposed.
     */
    private static final Set<AttributeName> OPT_OUT_ATTRIBUTES;

    static {
        OPT_OUT_ATTRIBUTES = new HashSet<>();
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.PRODUCT_NAME);
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.PRODUCT_VERSION);

        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.MACHINE_ID);
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.ATR_CHAIN_IDS);
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.FULFILLMENT_IDS);

        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.OS_TYPE);
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.OS_VERSION);

        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.TSM_CLUSTER_ID);
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.ONLINE_POD_UUID);
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.SERVICE_NAME);
        OPT_OUT_ATTRIBUTES.add(AttributeName.Standard.INSTALLATION_TYPE);
    }

    /**
     * @param endpoint The endpoint to which spans and events will be sent.
     * @param optIn    Indicates whether the user explicitly consented to their activity being tracked for analytical purposes.
     * @param resource that identifies the Tableau product and the physical machine on which it runs.
     */
    public StartupInfo(String endpoint, boolean optIn, Resource resource) {
        // Logging of spans with an invalid context is off by default.
        this(endpoint, optIn, resource, false);
    }

    /**
     * @param endpoint              The endpoint to which spans and events will be sent.
     * @param optIn                 Indicates whether the user explicitly consented to their activity being tracked for analytical purposes.
     * @param resource              that identifies the Tableau product and the physical machine on which it runs.
     * @param invalidContextLogging Enables logging of spans with an invalid context.
     */
    public StartupInfo(String endpoint, boolean optIn, Resource resource, boolean invalidContextLogging) {
        // The endpoint must be non-null and non-empty, otherwise IllegalArgumentException is
        // thrown.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(endpoint));

        // Filtering runs before the merge, so ClientLibResource attributes are never filtered. An
        // opted-in user's resource is kept whole.
        if (!optIn && resource != null) {
            resource = resource.filter(OPT_OUT_ATTRIBUTES);
        }

        // The caller's resource is merged onto the client library resource. A null resource leaves
        // only the client library attributes.
        Resource r = new ClientLibResource();
        if (resource != null) {
            r = r.merge(resource);
        }

        // Only the SDK resource is kept; the merged Resource wrapper is not retained.
        this.pipelineStartInfo = new PipelineStartupInfo(endpoint, optIn, r.getImpl());
        this.invalidContextLogged = invalidContextLogging;
    }

    /**
     * @return the endpoint to which spans and events will be sent.
     */
    public String getEndpoint() {
        return pipelineStartInfo.getEndpoint();
    }

    /**
     * Do not call directly - Endeavour internal use only.
     *
     * @return the underlying pipeline info.
     */
    PipelineStartupInfo getPipelineStartupInfo() {
        return this.pipelineStartInfo;
    }

    /**
     * Do not call directly - Endeavour internal use only.
     *
     * @return true if invalid contexts should be logged.
     */
    public boolean isInvalidContextLogged() {
        return invalidContextLogged;
    }

    @Override
    public String toString() {
        // Endeavour.start logs this string, so whatever PipelineStartupInfo.toString prints
        // appears in the log.
        return String.format("StartupInfo{pipelineStartInfo=%s, invalidContextLogged=%b}",
                pipelineStartInfo.toString(),
                invalidContextLogged);
    }
}
