/*
 * Lets an AspectJ around advice proceed into the deleteBySite body of ManagedKeychainDaoJpa.
 */
package com.elverel.domain.keychain.jpa;

/**
 * AspectJ around closure for ManagedKeychainDaoJpa.deleteBySite.
 */
public class ManagedKeychainDaoJpa$AjcClosure7 extends org.aspectj.runtime.internal.AroundClosure
{
    public ManagedKeychainDaoJpa$AjcClosure7(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        ManagedKeychainDaoJpa.deleteBySite_aroundBody6((ManagedKeychainDaoJpa)args[0],  org.aspectj.runtime.internal.Conversions.intValue(state[1]));
        // The body returns nothing, so run returns null to satisfy its Object return type.
        return null;
    } 
}
