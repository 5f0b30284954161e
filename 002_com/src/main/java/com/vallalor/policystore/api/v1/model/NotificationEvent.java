package com.vallalor.policystore.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The notification the policy store sends when a policy changes: the policy (its name, default
 * constraint, metadata and annotations), what happened to it, and the changes to its principals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationEvent {
    private String name;
    private NotificationEventType eventType;
    private Object defaultConstraint;
    private PolicyMetadata metadata;
    private Map<String, String> annotations;
    private List<PrincipalChangeListItem> principals = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public NotificationEventType getEventType() {
        return eventType;
    }

    public void setEventType(NotificationEventType eventType) {
        this.eventType = eventType;
    }

    /** The policy's default data (a JSON object, read as a map). */
    public Object getDefaultConstraint() {
        return defaultConstraint;
    }

    public void setDefaultConstraint(Object defaultConstraint) {
        this.defaultConstraint = defaultConstraint;
    }

    public PolicyMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PolicyMetadata metadata) {
        this.metadata = metadata;
    }

    public Map<String, String> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(Map<String, String> annotations) {
        this.annotations = annotations;
    }

    /** Never null: an event without principal changes has an empty list. */
    public List<PrincipalChangeListItem> getPrincipals() {
        return principals;
    }

    public void setPrincipals(List<PrincipalChangeListItem> principals) {
        this.principals = principals == null ? new ArrayList<>() : principals;
    }

    @Override
    public String toString() {
        return "NotificationEvent{name=" + name + ", eventType=" + eventType + ", defaultConstraint=" + defaultConstraint
                + ", metadata=" + metadata + ", annotations=" + annotations + ", principals=" + principals + "}";
    }
}
