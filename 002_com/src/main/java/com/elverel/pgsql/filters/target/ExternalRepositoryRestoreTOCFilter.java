/*
 * Removes restore table-of-contents lines for extension comments and for one default-privileges
 * entry, chaining two lazy substring filters on the caller's stream.
 */
package com.elverel.pgsql.filters.target;

import com.elverel.pgsql.filters.IPostgresRestoreTOCFilter;

import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalRepositoryRestoreTOCFilter implements IPostgresRestoreTOCFilter {

    public static final Logger LOGGER = LoggerFactory.getLogger( ExternalRepositoryRestoreTOCFilter.class );

    @Override
    public Stream<String> filterTOC( Stream<String> tocEntryStream )
    {
        LOGGER.info( "Performing general external repository TOC filtering for restore" );
        // A line survives only if it contains neither text. Because both checks match substrings,
        // any line that merely contains either phrase is dropped too.
        return tocEntryStream
                .filter( s -> !s.contains( "COMMENT - EXTENSION" ) )
                .filter( s -> !s.contains( "DEFAULT ACL public DEFAULT PRIVILEGES FOR TABLES tblwgadmin" ) );
    }
}
