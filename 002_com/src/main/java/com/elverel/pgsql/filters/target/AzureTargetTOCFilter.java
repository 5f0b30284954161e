/*
 * Drops restore table-of-contents lines that mention the plpgsql extension entry, returning a
 * lazily filtered stream that the caller must consume.
 */
package com.elverel.pgsql.filters.target;

import com.google.common.collect.Sets;
import com.elverel.pgsql.filters.IPostgresRestoreTOCFilter;

import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureTargetTOCFilter implements IPostgresRestoreTOCFilter {

    private static final Logger LOGGER = LoggerFactory.getLogger( AzureTargetTOCFilter.class );

    private static final Set<String> FILTERED = Sets.newHashSet( "EXTENSION - plpgsql" );

    @Override
    public Stream<String> filterTOC( Stream<String> tocEntryStream )
    {
        LOGGER.info( "Performing Azure-target-specific TOC filtering for restore" );
        for ( String match : FILTERED )
        {
            // Each pass wraps the stream in another lazy filter, so nothing runs until the caller
            // consumes it. A line is dropped if the text appears anywhere in it.
            tocEntryStream = tocEntryStream.filter( s -> !s.contains( match ) );
        }
        return tocEntryStream;
    }

}
