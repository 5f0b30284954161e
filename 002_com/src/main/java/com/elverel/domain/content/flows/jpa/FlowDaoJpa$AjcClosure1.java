/*
 * Lets an around advice resume findByIds on a FlowDaoJpa by calling the static
 * findByIds_aroundBody0.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from slot 0 of the array passed to run; the collection and the JoinPoint come
 * from captured state.
 */
public class FlowDaoJpa$AjcClosure1 extends AroundClosure { public FlowDaoJpa$AjcClosure1(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findByIds_aroundBody0((FlowDaoJpa)args[0], (java.util.Collection)state[1], (JoinPoint)state[2]); } }
