package com.elverel.tabadmin.webapp.backup;

import org.springframework.stereotype.Component;

/**
 * Makes the actions of the controller's backups.
 */
@Component
public class BackupActionFactory {
}
