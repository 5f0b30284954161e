/*
 * Carries a SharedView together with a string value in public fields, returned by the shared-view
 * service's lookup by guid.
 */
package com.elverel.domain.publicservice.sharedview;

import com.elverel.domain.publicservice.sharedview.entity.SharedView;

public class GetSharedViewResponse {
    
    public SharedView sv;
    public String tcv;
    
    public GetSharedViewResponse(SharedView sv, String tcv) {
        this.sv = sv;
        this.tcv = tcv;
    }
}
