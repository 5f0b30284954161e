/*
 * Lets an AspectJ around advice proceed into the findBySite body of ManagedKeychainDaoJpa.
 */
package com.elverel.domain.keychain.jpa;

/**
 * AspectJ around closure for ManagedKeychainDaoJpa.findBySite.
 */
public class ManagedKeychainDaoJpa$AjcClosure3 extends org.aspectj.runtime.internal.AroundClosure
{
    public ManagedKeychainDaoJpa$AjcClosure3(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        // The site id stays an Integer here rather than being unboxed.
        return ManagedKeychainDaoJpa.findBySite_aroundBody2((ManagedKeychainDaoJpa)args[0],  (Integer) state[1]);
    } 
}
