/*
 * Lets an AspectJ around advice proceed into the findNonMatchingRowsOfAssetKeyID body of
 * ManagedKeychainDaoJpa.
 */
package com.elverel.domain.keychain.jpa;

/**
 * AspectJ around closure for ManagedKeychainDaoJpa.findNonMatchingRowsOfAssetKeyID.
 */
public class ManagedKeychainDaoJpa$AjcClosure9 extends org.aspectj.runtime.internal.AroundClosure
{
    public ManagedKeychainDaoJpa$AjcClosure9(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Both Integer values from state slots 1 and 2 are passed boxed, in slot order.
        return ManagedKeychainDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody8((ManagedKeychainDaoJpa)args[0],  (Integer) state[1], (Integer) state[2]);
    } 
}
