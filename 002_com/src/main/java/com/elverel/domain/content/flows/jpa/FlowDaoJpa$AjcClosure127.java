/*
 * Lets an around advice resume fetchStructureInfo on a FlowDaoJpa by calling
 * fetchStructureInfo_aroundBody126.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from run's slot 0. The Set is cast from state slot 1, and a wrongly typed value
 * there fails with ClassCastException.
 */
public class FlowDaoJpa$AjcClosure127 extends AroundClosure { public FlowDaoJpa$AjcClosure127(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return FlowDaoJpa.fetchStructureInfo_aroundBody126((FlowDaoJpa)args[0], (java.util.Set)state[1], (JoinPoint)state[2]); } }
