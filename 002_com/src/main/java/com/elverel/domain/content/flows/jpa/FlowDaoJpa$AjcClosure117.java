/*
 * Lets an around advice resume getCountByProjects on a FlowDaoJpa and hand back its count.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target, the List and the JoinPoint all come from captured state. The body's int result is
 * boxed with intObject so that it fits run's Object return type.
 */
public class FlowDaoJpa$AjcClosure117 extends AroundClosure { public FlowDaoJpa$AjcClosure117(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return org.aspectj.runtime.internal.Conversions.intObject(FlowDaoJpa.getCountByProjects_aroundBody116((FlowDaoJpa)state[0], (java.util.List)state[1], (JoinPoint)state[2])); } }
