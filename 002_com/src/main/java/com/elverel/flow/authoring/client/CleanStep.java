package com.elverel.flow.authoring.client;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A model of the tableau prep clean step that allows users to perform data cleaning operations on
 * columns and rows.
 */
public class CleanStep extends FlowStepBase
{
	/**
	 * Live concurrent set returned by getRemovedFields; callers add and remove entries directly.
	 */
	private Set<String> m_removedFields = ConcurrentHashMap.newKeySet();

	private static final String S_REMOVEDCOLUMNS = "_RemovedColumns";

	protected CleanStep( String id, String name ) {
		super(id, name, FlowStepType.CLEAN, CleanStep.class.getSimpleName(), "1.0");
	}

	public CleanStep( String name ) {
		this(null, name);
	}

	public Set<String> getRemovedFields() { return m_removedFields; }

	@Override
	public void onPublish() {
		super.onPublish();
		// Removed fields reach the properties map only here, as one comma-joined value, so later
		// edits to the set need another onPublish.
		m_properties.put(S_REMOVEDCOLUMNS, String.join(",", m_removedFields));
	}
}
