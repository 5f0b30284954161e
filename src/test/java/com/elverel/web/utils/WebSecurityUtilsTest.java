package com.elverel.web.utils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

/** A redirect path is a path on this server or a URL of this server's host. */
class WebSecurityUtilsTest {

    @Test
    void aRelativePathOnThisServerIsAValidRedirect() {
        assertDoesNotThrow(() -> WebSecurityUtils.validateRedirectUrl("/views/Sales/Overview", "localhost"));
    }
}
