/*
 * Lets an around advice resume findByProjectIdAndName on a FlowDaoJpa through
 * findByProjectIdAndName_aroundBody118.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from slot 0 of run's array. The Integer at state slot 1 is cast without
 * unboxing, so it may be null; slot 2 holds the String.
 */
public class FlowDaoJpa$AjcClosure119 extends AroundClosure { public FlowDaoJpa$AjcClosure119(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.findByProjectIdAndName_aroundBody118((FlowDaoJpa)args[0], (java.lang.Integer)state[1], (java.lang.String)state[2], (JoinPoint)state[3]); } }
