/*
 * Collects named attributes in a map. On send(), it hands the event name and that map to
 * Monitoring.addEvent.
 */
package com.elverel.domain.notifications.utils.monitoring;

import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class NewRelicEvent {

    private final String m_eventName;
    private final HashMap<String, Object> m_attributes;

    public NewRelicEvent(@Nonnull String eventName){
        m_eventName = eventName;
        m_attributes = new HashMap<>();
    }

    /**
     * A null name or value is skipped silently, and a repeated name overwrites the earlier value.
     */
    public void addAttribute(String name, Object value){
        if(name != null && value != null){
            m_attributes.put(name, value);
        }
    }

    /**
     * A null exception message leaves errorMessage out.
     */
    public void addExceptionAttributes(Throwable exception){
        if(exception != null){
            addAttribute("error", true);
            addAttribute("errorName", exception.getClass().getSimpleName());
            addAttribute("errorMessage", exception.getMessage());
        }
    }

    /**
     * The map is not cleared, so calling send again repeats all earlier attributes.
     */
    public void send(){
        Monitoring.addEvent(m_eventName, m_attributes);
    }
}
