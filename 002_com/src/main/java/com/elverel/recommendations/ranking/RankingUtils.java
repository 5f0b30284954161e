/*
 * Static helpers that turn raw query parameters into ranking inputs: a comma-separated table
 * filter, table names stripped of a bracketed prefix, and a fully qualified connection name that
 * is built after the map's server value has been canonicalized.
 */
package com.elverel.recommendations.ranking;

import com.elverel.recommendations.graph.domain.ConnectionEntity;
import com.elverel.recommendations.graph.service.IHostnameCanonicalizer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

public final class RankingUtils
{
    private static final String TABLE_FILTER_KEY              = "selectedtables";

    private RankingUtils()
    {

    }

    /**
     * Fetches the table filter from query string request and returns it
     */
    public static String[] getTableFilter( Map<String, String> valuesMap )
    {
        final String tableFilterString = valuesMap.get( TABLE_FILTER_KEY );
        final String[] emptyTables = new String[] {};
        // Only a missing or zero-length value yields the empty array. Anything else is split on
        // commas as is, so "a,b" gives two entries and ",a" gives an empty first entry.
        if( tableFilterString != null && tableFilterString.length() > 0 )
        {
            return tableFilterString.split( "," );
        }
        return emptyTables;
    }

    public static Collection<String> parseTableNames( String... tableNames )
    {
        if( tableNames == null || tableNames.length == 0 )
        {
            return Collections.emptySet();
        }
        // Each name is cut after its first "]:", so "[src]:orders" becomes "orders", and names
        // without that marker pass through unchanged. The set drops duplicates, so "[a]:t" and "t"
        // yield one entry.
        return Arrays.stream( tableNames ).map( tn -> tn.contains( "]:" ) ? tn.split( "]:", 2 )[1] : tn )
                     .collect( Collectors.toSet() );
    }

    public static String getFullyQualifiedConnectionName( Map<String, String> queryParams,
                                                          IHostnameCanonicalizer hostnameCanonicalizer )
    {
        // canonicalize the hostname
        String server = hostnameCanonicalizer.canonicalize( queryParams.getOrDefault( "server", "" ) );
        // The canonical server is written back into the caller's map, so that map must be mutable.
        // The connection is then built from the updated map, and anyone who reads the map later
        // sees the canonical value.
        queryParams.put( "server", server );
        return ConnectionEntity.buildFullyQualifiedConnection( queryParams );
    }

}
