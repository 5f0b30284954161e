/*
 * Lets an around advice resume the getAllThumbnailIds variant that takes one int, on a FlowDaoJpa.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from slot 0 of run's array. The int is unboxed from state slot 1, and the
 * JoinPoint is at slot 2.
 */
public class FlowDaoJpa$AjcClosure155 extends AroundClosure { public FlowDaoJpa$AjcClosure155(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.getAllThumbnailIds_aroundBody154((FlowDaoJpa)args[0], org.aspectj.runtime.internal.Conversions.intValue(state[1]), (JoinPoint)state[2]); } }
