package com.elverel.tabadmin.restore;

import java.nio.file.Path;

/**
 * A service's part of restoring a backup, in steps: begin stages the service's data from the
 * backup, commit puts it in place, rollback undoes a begun restore. determineRequired says, from
 * the backup's manifest, which of its files the service needs and how much disk space.
 */
public abstract class RestoreCommandHandler {

    public abstract void begin(Path backupPath);

    public abstract void commit(Path backupPath);

    public abstract void rollback(Path backupPath);

    public abstract RestoreRequirements determineRequired(Path manifestPath);
}
