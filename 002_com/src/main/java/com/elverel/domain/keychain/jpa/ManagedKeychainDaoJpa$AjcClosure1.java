/*
 * Lets an AspectJ around advice proceed into the findById body of ManagedKeychainDaoJpa: run takes
 * the DAO from its first argument and the id, unboxed to int, from the captured state.
 */
package com.elverel.domain.keychain.jpa;

/**
 * AspectJ around closure for ManagedKeychainDaoJpa.findById.
 */
public class ManagedKeychainDaoJpa$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure
{
    public ManagedKeychainDaoJpa$AjcClosure1(Object[] args)
    {
        super(args);
    }

    public Object run(Object[] args)
    {
        Object[] state = this.state;
        return ManagedKeychainDaoJpa.findById_aroundBody0((ManagedKeychainDaoJpa)args[0],  org.aspectj.runtime.internal.Conversions.intValue(state[1]));
    } 
}
