package com.elverel.tabadmin.webapp.impl;

import org.springframework.stereotype.Component;

/**
 * Which add-ons the server's product keys license. The keys are read through the licensing
 * engine, which cannot be had here; so, as any licensing stand-in, this refuses: no add-on is
 * licensed.
 */
@Component
public class ProductKeyService {

    /** Whether the keys license the server management add-on; never, without a licensing engine. */
    public boolean isLicensedForITManagementBundle() {
        return false;
    }
}
