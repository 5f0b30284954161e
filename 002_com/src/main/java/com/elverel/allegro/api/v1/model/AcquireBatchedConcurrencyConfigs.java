/*
 * Request body carrying a list of concurrency bucket configs, each a bucket id and capacity; the
 * private constructor lets a JSON reader build it.
 */
package com.elverel.allegro.api.v1.model;

import java.util.List;

public class AcquireBatchedConcurrencyConfigs {
    private List<AcquireConcurrencyConfig> concurrencyConfigs;

    private AcquireBatchedConcurrencyConfigs() {
    }

    public AcquireBatchedConcurrencyConfigs(List<AcquireConcurrencyConfig> concurrencyConfigs) {
        this.concurrencyConfigs = concurrencyConfigs;
    }

    public List<AcquireConcurrencyConfig> getConcurrencyConfigs() {
        return concurrencyConfigs;
    }
}
