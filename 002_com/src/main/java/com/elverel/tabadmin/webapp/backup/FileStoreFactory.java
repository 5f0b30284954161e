package com.elverel.tabadmin.webapp.backup;

import org.springframework.stereotype.Component;

/**
 * Makes the clients of the file stores the controller's jobs work with.
 */
@Component
public class FileStoreFactory {
}
