/*
 * Plain holder that pairs a capability with a text value and a reason; the no-argument constructor
 * leaves all three null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.authorization.Cap;

public class CapabilityViewModel {

    public Cap capability;
    public String value;
    public String reason;

    public CapabilityViewModel()
    {
    }

    public CapabilityViewModel(Cap capability, String value, String reason) {
        this.capability = capability;
        this.value = value;
        this.reason = reason;

    }

}
