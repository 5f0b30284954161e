/*
 * Asks getCapabilities about a list of capabilities for one session; the answer maps each one to a
 * Boolean.
 */
package com.elverel.model.vizql.service.session;

import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.Capabilities;

import java.util.List;

public class GetCapabilitiesParams extends VizqlParams {
    public List<Capabilities> capabilities;

    public GetCapabilitiesParams(String sessionId, List<Capabilities> capabilities) {
        super(sessionId);
        this.capabilities = capabilities;
    }
}
