/*
 * Lists the three lifecycle changes a view change event can carry.
 */
package com.elverel.domain.content.views.metadata;

public enum ViewLifeCycleEventType {
    Delete, Publish, Update
}
