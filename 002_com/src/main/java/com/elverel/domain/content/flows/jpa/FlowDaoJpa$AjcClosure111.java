/*
 * Lets an around advice resume findNonMatchingRowsOfAssetKeyID on a FlowDaoJpa via its static body
 * method.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from run's slot 0. The two state values are cast to Integer rather than
 * unboxed, so a null at slot 1 or 2 reaches the body as null.
 */
public class FlowDaoJpa$AjcClosure111 extends AroundClosure { public FlowDaoJpa$AjcClosure111(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody110((FlowDaoJpa)args[0], (java.lang.Integer)state[1], (java.lang.Integer)state[2], (JoinPoint)state[3]); } }
