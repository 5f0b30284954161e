/*
 * Single-method contract through which the Zeus notification classes deliver each change
 * notification they build.
 */
package com.elverel.domain.online.notifications;

public interface IResourceChangeNotifier {
    public void notifyResourceChange(ResourceChangeNotification note);
}
