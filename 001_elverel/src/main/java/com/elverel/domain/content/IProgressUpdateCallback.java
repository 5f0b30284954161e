/*
 * Receives a processed count while assignPermissionsToContents runs in batches.
 */
package com.elverel.domain.content;

public interface IProgressUpdateCallback {

    public void onProgressUpdate(int processed);
}
