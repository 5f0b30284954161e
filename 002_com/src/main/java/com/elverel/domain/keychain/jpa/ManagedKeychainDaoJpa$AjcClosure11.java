/*
 * Lets an AspectJ around advice proceed into the updateKeychain body of ManagedKeychainDaoJpa,
 * with the DAO taken from run's arguments and the other values from the captured state.
 */
package com.elverel.domain.keychain.jpa;

import com.elverel.domain.user.auth.EncryptedAttribute;

/**
 * AspectJ around closure for ManagedKeychainDaoJpa.updateKeychain.
 */
public class ManagedKeychainDaoJpa$AjcClosure11 extends org.aspectj.runtime.internal.AroundClosure
{
    public ManagedKeychainDaoJpa$AjcClosure11(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // Two EncryptedAttribute values and an Integer come from state slots 1 to 3; the body's
        // int result is boxed because run must return an Object.
        return org.aspectj.runtime.internal.Conversions.intObject(ManagedKeychainDaoJpa.updateKeychain_aroundBody10((ManagedKeychainDaoJpa)args[0],  (EncryptedAttribute) state[1], (EncryptedAttribute) state[2], (Integer) state[3]));
    } 
}
