/*
 * Lets around advice on ContainerDaoJpa's delete by container luids and site luid run the real
 * body on proceed, with the list and site UUID from state slots 1 and 2, and returns null.
 */
package com.elverel.domain.containerservice.dao;

import java.util.List;
import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;

public class ContainerDaoJpa$AjcClosure13 extends AroundClosure {

    public ContainerDaoJpa$AjcClosure13(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        ContainerDaoJpa.deleteByContainerLuidsAndSiteLuid_aroundBody12((ContainerDaoJpa) args[0], (List) state[1],
                (UUID) state[2]);
        return null;
    }
}
