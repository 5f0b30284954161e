/*
 * Lets around advice on ContainerContentDaoJpa's total-size lookup run the real body on proceed,
 * with the two UUIDs taken from state slots 1 and 2.
 */
package com.elverel.domain.containerservice.dao;

import java.util.UUID;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ContainerContentDaoJpa$AjcClosure5 extends AroundClosure {

    public ContainerContentDaoJpa$AjcClosure5(Object args[]) {
        super(args);
    }

    public Object run(Object args[]) {
        Object state[] = (Object[]) this.state;
        // The long result is boxed into a Long because run must return an Object.
        return Conversions.longObject(ContainerContentDaoJpa.getTotalSizeInBytesForContainer_aroundBody4((ContainerContentDaoJpa) args[0],
                (UUID) state[1], (UUID) state[2]));
    }
}
