/*
 * Options for destroying a session; both check flags are on by default, and a checkpoint destroy
 * is opt-in.
 */
package com.elverel.model.vizql.service.session;

public class DestroySessionParams {
    public String session;
    
    public String remoteIp;
    
    public boolean skipRemoteCheck = false;
    
    public boolean verifyWgSession = true;
    
    public boolean checkpoint = false;
}
