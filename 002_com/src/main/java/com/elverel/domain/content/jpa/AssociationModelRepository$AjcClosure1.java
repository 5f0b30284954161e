/*
 * Wraps the association model persist body so advice can invoke it through run with the repository
 * and the saved rules.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.ml.associations.AssociationRules;

import org.aspectj.runtime.internal.AroundClosure;

public class AssociationModelRepository$AjcClosure1 extends AroundClosure {

    public AssociationModelRepository$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // The rules are read from slot 1 of the captured state; the body returns nothing, so run
        // returns null.
        AssociationModelRepository.persist_aroundBody0((AssociationModelRepository)args[0], (AssociationRules)state[1]);
        return null;
    }
}
