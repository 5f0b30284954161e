package com.elverel.tabadmin.webapp.restore;

import org.springframework.stereotype.Component;

/**
 * The service installations the controller's restore puts back.
 */
@Component
public class RestoreServiceInstalls {
}
