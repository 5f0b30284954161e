/*
 * Builds, once at class load, a table of which scopes group which others, then inverts it into a
 * map from each grouped scope to every scope that contains it, directly or through another group.
 * getEquivalentScopes serves lookups from that inverted map. If inverting meets a scope already
 * recorded for the same grouped scope, the inverted map is left null and every lookup throws.
 */
package com.elverel.core.user.auth;

import com.elverel.domain.user.auth.OAuthScopes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OAuthScopeGroupings {

    private static final Map<OAuthScopes, OAuthScopes[]> S_SCOPE_GROUPINGS;
    private static final Map<OAuthScopes, List<OAuthScopes>> S_PIVOTED_SCOPE_GROUPINGS;

    static {
        // Insertion order matters: a parent must be pivoted before its children, so its entries
        // already exist to copy. Tracing it, METRICS_READ gets VIEWS_EMBED_MANAGE_METRICS, then
        // VIEWS_EMBED copied from that scope's list, then METRICS_EMBED.
        final Map<OAuthScopes, OAuthScopes[]> mutableMap = new LinkedHashMap<>();
        mutableMap.put(OAuthScopes.VIEWS_EMBED,
                new OAuthScopes[] {OAuthScopes.VIEWS_EMBED_BASE,
                                           OAuthScopes.VIEWS_EMBED_MANAGE_METRICS,
                                           OAuthScopes.VIEWS_EMBED_MANAGE_ALERTS,
                                           OAuthScopes.VIEWS_EMBED_SHARING,
                                           OAuthScopes.VIEWS_EMBED_DOWNLOAD,
                                           OAuthScopes.VIEWS_EMBED_DOWNLOAD_IMAGE,
                                           OAuthScopes.VIEWS_EMBED_DOWNLOAD_SUMMARY_DATA,
                                           OAuthScopes.VIEWS_EMBED_DOWNLOAD_FULL_DATA,
                                           OAuthScopes.VIEWS_EMBED_DOWNLOAD_FILE});

        mutableMap.put(OAuthScopes.VIEWS_EMBED_MANAGE_METRICS,
                new OAuthScopes[] {OAuthScopes.METRICS_READ, OAuthScopes.PROJECTS_READ});

        mutableMap.put(OAuthScopes.VIEWS_EMBED_SHARING, new OAuthScopes[] {OAuthScopes.USERS_READ});

        mutableMap.put(OAuthScopes.METRICS_EMBED, new OAuthScopes[] {OAuthScopes.METRICS_READ});

        S_SCOPE_GROUPINGS = Collections.unmodifiableMap(mutableMap);

        boolean hitFailure = false;

        final Map<OAuthScopes, List<OAuthScopes>> mutablePivotedMap = new HashMap<>();

        for (Map.Entry<OAuthScopes, OAuthScopes[]> entry: S_SCOPE_GROUPINGS.entrySet()) {
            // The first failing entry stops the loop; the partly built map is then discarded.
            if (!pivotEntry(mutablePivotedMap, entry)) {
                // there is a scope cycle in the collection!
               hitFailure = true;
               break;
            }
        }

        S_PIVOTED_SCOPE_GROUPINGS = hitFailure ? null : Collections.unmodifiableMap(mutablePivotedMap);

    }

    private static boolean pivotEntry(final Map<OAuthScopes, List<OAuthScopes>> pivotedMap,
                                      final Map.Entry<OAuthScopes, OAuthScopes[]> entry) {
        for (OAuthScopes pivotingScope : entry.getValue()) {
            if (!pivotedMap.containsKey(pivotingScope)) {
                pivotedMap.put(pivotingScope, new ArrayList<>());
            }
            // Any repeat, including one scope reached by two paths, counts as failure.
            if (pivotedMap.get(pivotingScope).contains(entry.getKey())) {
                return false; // there is a scope cycle!
            }
            pivotedMap.get(pivotingScope).add(entry.getKey());
            // Copies every container of the entry's key, making containment transitive.
            if (pivotedMap.containsKey(entry.getKey())) {
                for (OAuthScopes eqScp: pivotedMap.get(entry.getKey())) {
                    if (pivotedMap.get(pivotingScope).contains(eqScp)) {
                        // we've exposed a scope cycle among the equivalencies!
                        return false;
                    }
                    pivotedMap.get(pivotingScope).add(eqScp);
                }
            }
        }
        return true;
    }

    /**
     * Callers must handle the checked exception, thrown whenever the table failed to build.
     */
    public static List<OAuthScopes> getEquivalentScopes(OAuthScopes scp0) throws Exception {
        if (null == S_PIVOTED_SCOPE_GROUPINGS) {
            throw new Exception("A loop was detected while processing the map");
        }
        // Returns null for a scope that no group contains, such as VIEWS_EMBED.
        return S_PIVOTED_SCOPE_GROUPINGS.get(scp0);
    }

}
