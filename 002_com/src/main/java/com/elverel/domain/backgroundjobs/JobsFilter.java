/*
 * Immutable description of a set of job-type values used either to include or to exclude jobs. The
 * constructor copies the values into an unmodifiable list and rejects null or empty input. Adding
 * or removing a value never changes an instance: it returns a new filter with the same excluding
 * flag, or the same instance when there is nothing to change.
 */
package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suppresses the null-parameter warning raised because the string constructor deliberately passes
 * null on to the list constructor.
 */
@SuppressFBWarnings( value = "NP_NULL_PARAM_DEREF")

public class JobsFilter
{

    /**
     * Tells callers how to apply the values; this class stores it and passes it on unchanged to
     * every derived filter.
     */
    private final boolean m_isJobTypeFilterExcluding;
    private final List<String> m_filterValues;

    private static Logger s_logger = LoggerFactory.getLogger( JobsFilter.class );

    public JobsFilter( boolean isExcluding, List<String> filterValues )
    {
        Preconditions.checkNotNull( filterValues, "filterValues can't be null" );
        Preconditions.checkArgument( !filterValues.isEmpty(), "filterValues can't be empty" );

        m_isJobTypeFilterExcluding = isExcluding;
        // Copying before wrapping stops later changes to the caller's list from reaching this
        // filter.
        m_filterValues = Collections.unmodifiableList( new ArrayList<>( filterValues ) );
    }

    public JobsFilter( boolean isExcluding, String filterValue )
    {
        // A null or empty string becomes a null list, which the checkNotNull in the delegated
        // constructor rejects with a NullPointerException.
        this( isExcluding, filterValue == null || filterValue.isEmpty() ? null : Collections.singletonList( filterValue ) );
    }

    public JobsFilter addToFilter( BackgroundJobType jobType )
    {
        Preconditions.checkNotNull( jobType );
        return addToFilter( jobType.getJobType() );
    }

    public JobsFilter addToFilter( String filterValue )
    {
        Preconditions.checkNotNull( filterValue );
        Preconditions.checkArgument( !filterValue.isEmpty(), "filterValue can't be empty" );

        // Adding a value that is already present returns this same instance, so a repeated add
        // never creates duplicates.
        if ( m_filterValues.contains( filterValue ) )
        {
            return this;
        }

        List<String> newFilterValues = new ArrayList<>( m_filterValues );
        newFilterValues.add( filterValue );
        return new JobsFilter( m_isJobTypeFilterExcluding, newFilterValues );
    }

    public JobsFilter removeFromFilter( BackgroundJobType jobType )
    {
        Preconditions.checkNotNull( jobType );
        return removeFromFilter( jobType.getJobType() );
    }

    public JobsFilter removeFromFilter( String filterValue )
    {
        Preconditions.checkNotNull( filterValue );
        Preconditions.checkArgument( !filterValue.isEmpty(), "filterValue can't be empty" );

        if ( !m_filterValues.contains( filterValue ) )
        {
            // Removing a missing value is logged as an error but not thrown; the caller gets the
            // unchanged filter back.
            s_logger.error( "attempting to remove a filter values that is not present in the list: {}", filterValue );
            return this;
        }

        // Drops every copy of the value; copies can exist only when they were passed to the list
        // constructor.
        List<String> newFilterValues = m_filterValues.stream().filter( v -> !v.equals( filterValue ) ).collect( Collectors.toList() );
        // Returns null rather than an empty filter, because the constructor forbids empty lists.
        // Removing "A" from a filter holding only ["A"] therefore yields null, which callers must
        // handle.
        return newFilterValues.isEmpty() ? null : new JobsFilter( m_isJobTypeFilterExcluding, newFilterValues );
    }

    public List<String> getFilterValues()
    {
        // The list is unmodifiable, so callers cannot change the filter through it.
        return m_filterValues;
    }

    public boolean isJobTypeFilterExcluding()
    {
        return m_isJobTypeFilterExcluding;
    }
}
