/*
 * Returns the string form of a new random UUID, so each call yields a fresh display name.
 */
package com.elverel.domain.broadcast.publicaccount;

import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
class DisplayNameGenerator {

    /**
     * Generates a random display name.
     */
    String getDisplayName() {
        return UUID.randomUUID().toString();
    }
}
