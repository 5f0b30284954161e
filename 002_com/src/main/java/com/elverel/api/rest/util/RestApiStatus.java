/*
 * Maps REST site status labels to domain site statuses; the lookup map is keyed by the overridden
 * toString labels lowercased, so fromString is case-insensitive.
 */
package com.elverel.api.rest.util;

import com.google.common.collect.Maps;
import com.elverel.domain.site.ISite;

import java.util.Map;

public enum RestApiStatus {
	Active(ISite.Status.active, "Active"),
	Suspended(ISite.Status.suspended, "Suspended"),
	Locked(ISite.Status.locked, "Locked");
	
    private ISite.Status m_value;
    private String m_name;    
    private static final Map<String, RestApiStatus> STRING_TO_ENUM = Maps.newHashMap();

    static {
        for(RestApiStatus status : values()) {
            STRING_TO_ENUM.put(status.toString().toLowerCase(), status);
        }
    }

    RestApiStatus(ISite.Status status, String name) {
        m_value = status;
        m_name = name;
    }
    
	public ISite.Status getStatus() {
		return m_value;
	}
	
	@Override
	public String toString() {
		return m_name;
	}
	
	/**
	 * True only for Active, the one constant mapped to ISite.Status.active.
	 */
	public boolean isActive() {
		return m_value == ISite.Status.active;		
	}
	
	/**
	 * Requires a non-null status; any label other than the three returns null.
	 */
	public static RestApiStatus fromString(String status) {
		return STRING_TO_ENUM.get(status.toLowerCase());
	}
	
			
}
