/*
 * Describes a stored published connection event, and defines event kinds that each carry a fixed
 * integer code. The enum builds an immutable code-to-constant map once, when the class loads, so
 * valueOf(int) is a single map lookup.
 */
package com.elverel.domain.content.publishedconnections.observers;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

public interface IPublishedConnectionEvent
{
    public static enum EventType
    {
        /**
         * Codes must stay distinct: the ImmutableMap builder rejects duplicate keys, which would
         * make class initialization fail.
         */
        CREATED( 0 ),
        UPDATED( 1 ),
        DELETED( 2 ),        
        ;
        
        private static final Map<Integer, EventType> EVENT_TYPE_MAP;
        static
        {
            ImmutableMap.Builder<Integer, EventType> builder = ImmutableMap.builder();
            for ( EventType crudOperationObserved : EventType.values() )
            {
                builder.put( crudOperationObserved.toInteger(), crudOperationObserved );
            }
            EVENT_TYPE_MAP = builder.build();
        }
        
        private final int m_intValue;
        
        private EventType( final int intValue )
        {
            m_intValue = intValue;
        }
        
        /**
         * Overloads the implicit valueOf(String) and looks up by code, so valueOf(1) gives
         * UPDATED, while a code with no constant, such as valueOf(3), returns null.
         */
        public static EventType valueOf( final int eventType )
        {
            return EVENT_TYPE_MAP.get( eventType );
        }
        
        public int toInteger()
        {
            return m_intValue;
        }
    }
    
    Long getId();
    EventType getEventType();
    Date getEventCreatedAt();
    int getSiteId();
    int getPublishedConnectionId();    
    String getUri();
}
