/*
 * Lets an AspectJ around advice proceed into the findLastUpdatedTimeForManagedKeychainBySiteId
 * body of ManagedKeychainDaoJpa.
 */
package com.elverel.domain.keychain.jpa;

/**
 * AspectJ around closure for ManagedKeychainDaoJpa.findLastUpdatedTimeForManagedKeychainBySiteId.
 */
public class ManagedKeychainDaoJpa$AjcClosure13 extends org.aspectj.runtime.internal.AroundClosure
{
    public ManagedKeychainDaoJpa$AjcClosure13(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The site id in state slot 1 is unboxed to int, so the body receives a primitive; the
        // body's result is returned unchanged.
        return ManagedKeychainDaoJpa.findLastUpdatedTimeForManagedKeychainBySiteId_aroundBody12((ManagedKeychainDaoJpa)args[0],  org.aspectj.runtime.internal.Conversions.intValue(state[1]));
    } 
}
