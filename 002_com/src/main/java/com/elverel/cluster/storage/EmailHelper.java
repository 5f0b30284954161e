/*
 * Formats the text of storage alert emails from a worker name, a resource and a notification type.
 * The subject and the first line of the body both use directionText and levelText, so they always
 * name the same direction and level.
 */
package com.elverel.cluster.storage;

import com.google.common.base.Strings;

/**
 * Builds the subject and body of the storage alert emails that the StorageController sends when a
 * resource of a worker crosses the warning or critical level of free space.
 */
final class EmailHelper {

    private EmailHelper() {
    }

    static String constructSubject(String workerName, StorageController.NotificationType notification) {
        // For example worker "w1" with direction DOWN and reference state WARNING gives "Disk
        // space on w1 is below the warning threshold"; any direction other than DOWN reads "back
        // above".
        return String.format("Disk space on %s is %s the %s threshold",
                workerName, directionText(notification), levelText(notification));
    }

    static String constructBody(String workerName, StorageResource resource,
                                StorageController.NotificationType notification,
                                double warningPercent, double criticalPercent, String helpLink) {
        StringBuilder body = new StringBuilder();
        body.append(String.format("The free space of %s on %s is now %s the %s threshold.%n%n",
                resource.getPath(), workerName, directionText(notification), levelText(notification)));
        body.append(String.format("Resource type: %s%n", resource.getResourceType()));
        // %.2f needs a floating-point free percentage and %d needs integral byte counts, or
        // String.format throws IllegalFormatConversionException; the default locale chooses the
        // decimal separator.
        body.append(String.format("Free space: %.2f%% (%d of %d bytes used)%n",
                resource.getPercentFreeSpace(), resource.getUsedSpace(), resource.getTotalSpace()));
        body.append(String.format("Warning threshold: %.2f%% free%n", warningPercent));
        body.append(String.format("Critical threshold: %.2f%% free%n", criticalPercent));
        body.append(String.format("Last update: %s%n", resource.getLastUpdate()));
        // A null or empty link leaves out the whole closing line.
        if (!Strings.isNullOrEmpty(helpLink)) {
            body.append(String.format("%nFor more information, see %s%n", helpLink));
        }
        return body.toString();
    }

    private static String directionText(StorageController.NotificationType notification) {
        return notification.getDirection() == StorageController.Direction.DOWN ? "below" : "back above";
    }

    private static String levelText(StorageController.NotificationType notification) {
        // String.valueOf turns a null reference state into "null" instead of throwing.
        return String.valueOf(notification.getReferenceState()).toLowerCase();
    }
}
