/*
 * Converts the "scheduledAction" clause of a request's filter parameters into a list of
 * scheduled-action enum values. A fixed, case-sensitive map from external names to enum constants
 * drives the conversion, and any name outside the map makes the request fail with an
 * invalid-parameter error. When there is no filter, no matching clause or no values, the result is
 * an empty list.
 */
package com.elverel.domain.backgroundjobs;

import com.google.common.collect.ImmutableMap;
import com.elverel.domain.FilterClause;
import com.elverel.domain.FilterParams;
import com.elverel.domain.backgroundjobs.exceptions.errorcodes.SchedulingErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FilterHelper
{
    /**
     * Built once in the static block and immutable afterwards; lookups need an exact match, so
     * "extract" is rejected while "Extract" is accepted.
     */
    private static final Map<String, ISchedule.ScheduledAction> STRING_TO_SCHEDULED_ACTION;

    static {
        final ImmutableMap.Builder<String, ISchedule.ScheduledAction> mapBuilder =
                new ImmutableMap.Builder<>();

        mapBuilder.put( "Extract", ISchedule.ScheduledAction.EXTRACT );
        mapBuilder.put( "Subscription", ISchedule.ScheduledAction.SUBSCRIPTION );
        mapBuilder.put( "Flow", ISchedule.ScheduledAction.FLOW );
        mapBuilder.put( "System", ISchedule.ScheduledAction.SYSTEM );
        mapBuilder.put( "Data_Acceleration", ISchedule.ScheduledAction.DATA_ACCELERATION );

        STRING_TO_SCHEDULED_ACTION = mapBuilder.build();
    }

    /**
     * Returns on the first clause for the field that uses EQUALS or IN. A clause on the field with
     * any other operator is skipped and the scan goes on, so later clauses can still match.
     */
    static List<ISchedule.ScheduledAction> getScheduledActionFromFilterParams( FilterParams filterParams )
    {
        String field = "scheduledAction";
        if( filterParams != null )
        {
            for( FilterClause clause : filterParams.clauses )
            {
                if( field.equals( clause.fieldShortName ) )
                {
                    if( clause.operator == FilterClause.Operator.EQUALS )
                    {
                        // A single value becomes a one-element list, e.g. value "Flow" gives
                        // [FLOW].
                        return fromScheduledActionName( clause.value );
                    }
                    else if( clause.operator == FilterClause.Operator.IN )
                    {
                        // Values are converted in order and duplicates are kept, so
                        // ["Flow","Flow"] gives [FLOW, FLOW].
                        return fromScheduledActionNames( clause.values );
                    }
                }
            }
        }
        return new ArrayList<>();
    }

    private static List<ISchedule.ScheduledAction> fromScheduledActionName(String scheduledActionName )
    {
        if (scheduledActionName == null) return new ArrayList<>();
        if ( STRING_TO_SCHEDULED_ACTION.containsKey( scheduledActionName ) )
        {
            // Arrays.asList gives a fixed-size list, unlike the growable empty ArrayList returned
            // elsewhere in this class, so callers cannot add to this result.
            return Arrays.asList( STRING_TO_SCHEDULED_ACTION.get( scheduledActionName ) );
        }

        throw new InvalidParameterException( SchedulingErrorCode.SCHEDULING_INVALID_SCHEDULED_ACTION, "Unexpected value of scheduled action: " + scheduledActionName );
    }

    private static List<ISchedule.ScheduledAction> fromScheduledActionNames(List<String> scheduledActionNames)
    {
        if(scheduledActionNames == null || scheduledActionNames.isEmpty()) return new ArrayList<>();
        List<ISchedule.ScheduledAction> actions = new ArrayList<>();

        for(String action : scheduledActionNames )
        {
            // The first unknown name throws at once, so no partial list is ever returned. A null
            // element fails containsKey on the immutable map and throws with "null" in the
            // message.
            if( STRING_TO_SCHEDULED_ACTION.containsKey( action ))

            {
                actions.add( STRING_TO_SCHEDULED_ACTION.get( action ) );
            }
            else
            {
                throw new InvalidParameterException( SchedulingErrorCode.SCHEDULING_INVALID_SCHEDULED_ACTION, "Unexpected value of scheduled action: " + action );
            }
        }

        return actions;
    }

}
