/*
 * Holds boolean feature-flag overrides from two sources, the URL and the feature service, plus a
 * merged map built once in the constructor. All three are ImmutableMap copies, so later changes to
 * the caller's maps do not reach this object. The getters return those same immutable maps.
 */
package com.elverel.model.vizql.service.viewer;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the values which override the values fetched  from the Featureservice based on certain session data.
 */
public class FeatureFlagSessionOverrides
{
    private ImmutableMap<String, Boolean> m_urlOverrides;
    private ImmutableMap<String, Boolean> m_featureServiceOverrides;
    private ImmutableMap<String, Boolean> m_allOverrides;
    
    public FeatureFlagSessionOverrides(Map<String, Boolean> urlOverrides, Map<String, Boolean> featureServiceOverrides){
        // A null map fails fast with a NullPointerException that carries the given message.
        Preconditions.checkNotNull(urlOverrides, "urlOverrides must not be null");
        Preconditions.checkNotNull(featureServiceOverrides, "featureServiceOverrides must not be null");
        m_featureServiceOverrides = ImmutableMap.copyOf(featureServiceOverrides);
        m_urlOverrides = ImmutableMap.copyOf(urlOverrides);
        // URL overrides take precedence over feature service overrides
        Map<String, Boolean> allOverrides = new HashMap<String, Boolean>();
        allOverrides.putAll(featureServiceOverrides);
        // putAll replaces existing keys, so a flag that is f=false from the service and f=true
        // from the URL ends up as f=true.
        allOverrides.putAll(urlOverrides);
        // ImmutableMap.copyOf rejects null keys and values, so neither input map may contain
        // nulls.
        m_allOverrides = ImmutableMap.copyOf(allOverrides);
    }
    
    // Basic constructor with no overrides
    public FeatureFlagSessionOverrides(){
        // The getters return empty maps rather than null here.
        m_featureServiceOverrides = new ImmutableMap.Builder<String, Boolean>().build();
        m_urlOverrides = new ImmutableMap.Builder<String, Boolean>().build();
        m_allOverrides = new ImmutableMap.Builder<String, Boolean>().build();
    }
    
    public ImmutableMap<String, Boolean> getAllOverrides(){
        return m_allOverrides;
    }
    public ImmutableMap<String, Boolean> getUrlOverrides(){
        return m_urlOverrides;
    }
    public ImmutableMap<String, Boolean> getFeatureServiceOverrides(){
        return m_featureServiceOverrides;
    }
}
