/*
 * Lets an around advice resume getCountByProjects on a FlowDaoJpa and hand back its count.
 */
package com.elverel.domain.content.flows.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The target comes from run's slot 0, and the List and the JoinPoint come from state. The int
 * result is boxed with intObject because run must return an Object.
 */
public class FlowDaoJpa$AjcClosure115 extends AroundClosure { public FlowDaoJpa$AjcClosure115(java.lang.Object[] args) { super(args); } public java.lang.Object run(java.lang.Object[] args) { Object[] state = ((Object[])this.state); return org.aspectj.runtime.internal.Conversions.intObject(FlowDaoJpa.getCountByProjects_aroundBody114((FlowDaoJpa)args[0], (java.util.List)state[1], (JoinPoint)state[2])); } }
