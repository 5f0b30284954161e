package com.vallalor.policystore.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A change to a principal of a policy: its state before (absent when it was created) and after
 * (absent when it was deleted).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrincipalChangeListItem {
    private Principal previous;
    private Principal current;

    public Principal getPrevious() {
        return previous;
    }

    public void setPrevious(Principal previous) {
        this.previous = previous;
    }

    public Principal getCurrent() {
        return current;
    }

    public void setCurrent(Principal current) {
        this.current = current;
    }

    @Override
    public String toString() {
        return "PrincipalChangeListItem{previous=" + previous + ", current=" + current + "}";
    }
}
