/*
 * Wraps a policy store notification event into one policy-level item plus a list of per-principal
 * items, each stamped with an update time. The constructor builds the policy item from the event's
 * name, default constraint, metadata and annotations, stamps it, and only then derives the change
 * list. That order matters because the change list copies the policy item's type and, when the
 * event has no principals, holds the policy item itself. isPolicyTypeEvent checks the type
 * annotation with a guarded cast, which the constructor's own lookup does not have.
 */
package com.elverel.allegro.policystoresync;

import com.vallalor.policystore.api.v1.model.NotificationEvent;
import com.vallalor.policystore.api.v1.model.NotificationEventType;
import com.vallalor.policystore.api.v1.model.Principal;
import com.vallalor.policystore.api.v1.model.PrincipalChangeListItem;
import com.elverel.allegro.deprecated.AllegroLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WrappedPolicyNotificationEvent {

    private static final AllegroLogger LOGGER = AllegroLogger.getLogger(WrappedPolicyNotificationEvent.class);

    /**
     * Annotation key whose value gives the policy type; isPolicyTypeEvent tests only that the key
     * is present, not its value.
     */
    static final String POLICY_TYPE_ANNOTATION_NAME = "com.vallalor.allegro.type";

    /**
     * Caller-supplied fallback, in the same unit as the item update timestamps, used for any item
     * whose metadata yields no update time.
     */
    private final long m_eventTimestamp;

    private final WrappedPolicyNotificationEventItem m_policyItem;

    /**
     * Holds either the single policy item itself, when the event has no principals, or one new
     * item per principal change.
     */
    private final List<WrappedPolicyNotificationEventItem> m_changeListItems;

    public WrappedPolicyNotificationEvent(NotificationEvent event, long eventTimestamp) {
        this.m_eventTimestamp = eventTimestamp;

        this.m_policyItem = new WrappedPolicyNotificationEventItem()
            .setMetricName(event.getName())
            .setData(event.getDefaultConstraint())
            .setMetadata(event.getMetadata())
            .setAnnotations(event.getAnnotations())
            .setType(getPolicyType(event))
            .setChangeType(event.getEventType())
            ;
        this.m_policyItem.checkAndSetUpdateTimestamp(this.m_eventTimestamp);
        // Must run after m_policyItem is assigned, since the extraction reads its type and may add
        // that same object to the list.
        this.m_changeListItems = extractNotificationEventChangeList(event);
    }
    
    /**
     * The cast is not caught here, so annotations of another Map type throw ClassCastException out
     * of the constructor; a missing key gives a null type.
     */
    private static String getPolicyType(NotificationEvent event) {
        return ((HashMap<String, String>) event.getAnnotations()).get(POLICY_TYPE_ANNOTATION_NAME);
    }

    /**
     * True only when the annotations are a HashMap holding the key, even with a null value. Any
     * exception, such as from null annotations or a different Map type, is logged at info and
     * yields false.
     */
    public static boolean isPolicyTypeEvent(NotificationEvent event) {
        try {
            var annotations = (HashMap<String, String>) event.getAnnotations();
            return annotations.containsKey(POLICY_TYPE_ANNOTATION_NAME);
        }
        catch (Exception err) {
            // Annotations that cannot be read as a HashMap mark the event as not a policy type event
            LOGGER.info("Unable to read allegro annotations for " + event.getName());
            return false;
        }
    }

    /**
     * Returns the policy type annotation of the policy item, or null if it is not set.
     */
    public String getPolicyType() {
        // Reads the item's annotations map rather than the stored type, and throws
        // NullPointerException when the item has no annotations.
        return this.m_policyItem.getAnnotations().get(POLICY_TYPE_ANNOTATION_NAME);
    }

    public List<WrappedPolicyNotificationEventItem> getChangeListItems() {
        // Returns the internal list itself, so changes made by a caller show up in this wrapper.
        return m_changeListItems;
    }

    public WrappedPolicyNotificationEventItem getPolicyItem() {
        return m_policyItem;
    }

    private List<WrappedPolicyNotificationEventItem> extractNotificationEventChangeList(NotificationEvent event) {
        // An empty principals list means only the base policy changed.
        boolean isBasePolicyUpdateOnly = event.getPrincipals().size() == 0;
        var eventItems = new ArrayList<WrappedPolicyNotificationEventItem>();
        if (isBasePolicyUpdateOnly) {
            // The same object as getPolicyItem returns, so both views share one instance and one
            // timestamp.
            eventItems.add(this.m_policyItem);
        } else {
            for (PrincipalChangeListItem changeListItem : event.getPrincipals()) {
                var eventItem = new WrappedPolicyNotificationEventItem();
                var principal = getModifiedPrincipal(changeListItem);
                // Name and type come from the policy; scope value, data, metadata and annotations
                // come from whichever side of the principal change is present.
                eventItem.setMetricName(event.getName())
                        .setType(this.m_policyItem.getType())
                        .setScopeValue(principal.getName())
                        .setData(principal.getData())
                        .setMetadata(principal.getMetadata())
                        .setAnnotations(principal.getAnnotations())
                        .setChangeType(getPrincipalChangeListItemChangeType(changeListItem));

                // Uses the principal metadata's update time when one is present; otherwise the
                // event timestamp.
                eventItem.checkAndSetUpdateTimestamp(this.m_eventTimestamp);
                eventItems.add(eventItem);
            }
        }
        return eventItems;
    }

    private Principal getModifiedPrincipal(PrincipalChangeListItem changeListItem) {
        // A deletion only has a previous principal, so current is preferred and previous is the
        // fallback.
        return changeListItem.getCurrent() != null
                ? changeListItem.getCurrent()
                : changeListItem.getPrevious();
    }

    /**
     * Current null with previous set gives DELETED, and both set gives UPDATED. Current set with
     * previous null gives CREATED, and so does the case where both are null.
     */
    private NotificationEventType getPrincipalChangeListItemChangeType(PrincipalChangeListItem changeListItem) {
        if (changeListItem.getCurrent() == null && changeListItem.getPrevious() != null) {
            return NotificationEventType.DELETED; // it was deleted since only prev is present
        }

        if (changeListItem.getCurrent() != null && changeListItem.getPrevious() != null) {
            return NotificationEventType.UPDATED;
        }

        return NotificationEventType.CREATED;
    }

}
