/*
 * Wraps the body of ServerConnectionsProvider.addDataServerConnAttrsToKeyChain as an AspectJ
 * around-closure so the structured logging aspect can call it later.
 */
package com.elverel.domain.keychain;

import com.elverel.keychain.Keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AddDataServerConnAttrsClosure extends AroundClosure {
    public AddDataServerConnAttrsClosure(java.lang.Object[] state) { super(state); }

    /**
     * Ignores args and unpacks the state array by position, so the creating code must supply
     * provider, keychain, viewer id and join point in that order; returns null because the wrapped
     * method is void.
     */
    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        ServerConnectionsProvider provider = (ServerConnectionsProvider)state[0];
        Keychain kc = (Keychain)state[1];
        Integer viewerId = (Integer)state[2];
        JoinPoint point = (JoinPoint)state[3];
        ServerConnectionsProvider.addDataServerConnAttrsToKeyChainBody(provider, kc, viewerId, point);
        return null;
    }
}
