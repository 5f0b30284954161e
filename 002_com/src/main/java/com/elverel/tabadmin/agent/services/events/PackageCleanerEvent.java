/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.elverel.tabadmin.agent.services.events;

public class PackageCleanerEvent {
}
