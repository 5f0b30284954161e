/*
 * Wraps the body of ServerConnectionsProvider.addWebDataConnectorConnAttrsToKeyChain as an AspectJ
 * around-closure so the structured logging aspect can call it.
 */
package com.elverel.domain.keychain;

import com.elverel.keychain.Keychain;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AddWebDataConnectorConnAttrsClosure extends AroundClosure {
    public AddWebDataConnectorConnAttrsClosure(java.lang.Object[] state) { super(state); }

    /**
     * Ignores args and reads provider, keychain and join point from the state array by position,
     * which must match the order in which the provider fills it.
     */
    public java.lang.Object run(java.lang.Object[] args) {
        Object[] state = (Object[])this.state;
        ServerConnectionsProvider provider = (ServerConnectionsProvider)state[0];
        Keychain kc = (Keychain)state[1];
        JoinPoint point = (JoinPoint)state[2];
        ServerConnectionsProvider.addWebDataConnectorConnAttrsToKeyChainBody(provider, kc, point);
        return null;
    }
}
