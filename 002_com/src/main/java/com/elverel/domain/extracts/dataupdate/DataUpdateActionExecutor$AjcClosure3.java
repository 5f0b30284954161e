package com.elverel.domain.extracts.dataupdate;

import com.vallalor.hyperapi.Connection;
import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds the arguments of one attachSourceFiles call in the AspectJ around-closure state array. run
 * casts slots 0–4 back to executor, connection, actions, source files and join point (actions
 * before files), and returns the map built by attachSourceFiles_aroundBody2.
 */
public class DataUpdateActionExecutor$AjcClosure3 extends AroundClosure {
	public DataUpdateActionExecutor$AjcClosure3(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		return DataUpdateActionExecutor.attachSourceFiles_aroundBody2(
				(DataUpdateActionExecutor) state[0],
				(Connection) state[1],
				(List<HyperDataUpdateAction>) state[2],
				(List<SourceFile>) state[3],
				(JoinPoint) state[4]);
	}
}
