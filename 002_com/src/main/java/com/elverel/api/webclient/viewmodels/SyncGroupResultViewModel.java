/*
 * Records the outcome of a group sync as public counters, which Jackson writes out directly, plus
 * a list of per-user errors that recordException adds to. The errors property is left out of the
 * response when nothing failed.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.domain.exceptions.DomainException;

import java.util.ArrayList;
import java.util.List;

/**
 * REST response view model with the results of a group sync.
 */
public class SyncGroupResultViewModel 
{
    private final List<ErrorInfo> m_errors = new ArrayList<ErrorInfo>();
    /**
     * The counters are public and mutable so callers can increment them in place; each one starts
     * at zero.
     */
    public int usersInActiveDirectoryGroup = 0;
    public int usersProcessed = 0;
    public int usersSkipped = 0;
    public int usersUpdated = 0;
    public int usersAddedToSite = 0;
    public int usersAddedToGroup = 0;
    public int usersRemovedFromGroup = 0;
    public int usersUnlicensed = 0;
    public int usersSiteRoleUpdated = 0;
    public int usersWithInsufficientLicenses = 0;

    public void recordException(String id, DomainException ex)
    {
        // Stores the given id under username, together with the numeric code from the exception's
        // error code object and the exception's message.
        m_errors.add(new ErrorInfo(id, ex.getErrorCode().getErrorCode(), ex.getMessage()));
    }

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public List<ErrorInfo> getErrors() {
        // Returning null for an empty list, together with NON_EMPTY, drops the errors field from
        // the JSON instead of sending an empty array.
        if(m_errors.isEmpty()) {
            return null;
        }
        return m_errors;
    }
    
    public static class ErrorInfo {
        final public String username;
        final public int code;
        final public String message;
        public ErrorInfo(final String username, final int code, final String message) {
            this.username = username;
            this.code = code;
            this.message = message;
        }
    }
}
