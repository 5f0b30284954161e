/*
 * Lets an AspectJ around advice proceed into the deleteAll body of ManagedKeychainDaoJpa.
 */
package com.elverel.domain.keychain.jpa;

/**
 * AspectJ around closure for ManagedKeychainDaoJpa.deleteAll.
 */
public class ManagedKeychainDaoJpa$AjcClosure5 extends org.aspectj.runtime.internal.AroundClosure
{
    public ManagedKeychainDaoJpa$AjcClosure5(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // deleteAll takes no values besides the DAO, so no state slot is read; its int result is
        // boxed for run's Object return.
        return org.aspectj.runtime.internal.Conversions.intObject(ManagedKeychainDaoJpa.deleteAll_aroundBody4((ManagedKeychainDaoJpa)args[0]));
    } 
}
