/*
 * Holds the arguments of one executeDataUpdateActions call in the AspectJ around-closure state
 * array. run casts slots 0–4 back to executor, target path, source files, actions and join point,
 * then calls executeDataUpdateActions_aroundBody0 and returns null because that call is void.
 */
package com.elverel.domain.extracts.dataupdate;

import com.elverel.domain.extracts.dataupdate.util.HyperDataUpdateAction;

import java.nio.file.Path;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DataUpdateActionExecutor$AjcClosure1 extends AroundClosure {
	public DataUpdateActionExecutor$AjcClosure1(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = super.state;
		DataUpdateActionExecutor.executeDataUpdateActions_aroundBody0(
				(DataUpdateActionExecutor) state[0], (Path) state[1],
				(List<SourceFile>) state[2], (List<HyperDataUpdateAction>) state[3],
				(JoinPoint) state[4]);
		return null;
	}
}
