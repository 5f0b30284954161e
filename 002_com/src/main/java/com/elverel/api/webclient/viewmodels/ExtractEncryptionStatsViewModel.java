/*
 * Wraps a map from string keys to integer counts, exposed directly as a public final field.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.Map;

public class ExtractEncryptionStatsViewModel
{
    public ExtractEncryptionStatsViewModel(Map<String, Integer> counts)
    {
        this.counts = counts;
    }

    public final Map<String, Integer> counts;
}
