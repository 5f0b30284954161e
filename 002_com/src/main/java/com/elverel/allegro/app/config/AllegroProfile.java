/*
 * Spring profile names used with @Profile to pick configuration variants.
 */
package com.elverel.allegro.app.config;

public interface AllegroProfile {
    String LOCAL = "local";
    String INMEMORY = "inmemory";
    String ONPREMISE = "onpremise";
}
