/*
 * Lets around advice on ContainerContentDaoJpa.persist run the real body on proceed, passing the
 * DAO from run's args[0] and the entity from state slot 1, and returning null because persist
 * returns nothing.
 */
package com.elverel.domain.containerservice.dao;

import com.elverel.domain.containerservice.entity.ContainerContentEntity;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerContentDaoJpa$AjcClosure3 extends AroundClosure {

    public ContainerContentDaoJpa$AjcClosure3(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        ContainerContentDaoJpa.persist_aroundBody2((ContainerContentDaoJpa) args[0], (ContainerContentEntity) state[1]);
        return null;
    }
}
