/*
 * Carries total and orphaned managed keychain counts as public int fields. Jackson writes each one
 * under its own field name, because the JsonProperty annotations give no name.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ManagedKeychainCountViewModel {

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty()
    public int totalManagedKeychainCount;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty()
    public int orphanedManagedKeychainCount;

    public ManagedKeychainCountViewModel(int totalManagedKeychainCount, int orphanedManagedKeychainCount) {
        this.totalManagedKeychainCount = totalManagedKeychainCount;
        this.orphanedManagedKeychainCount = orphanedManagedKeychainCount;
    }
}
