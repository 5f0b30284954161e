package com.elverel.cluster.status;

/**
 * The state of a file store node. The numbers match the endpoint enum, which is converted by
 * value.
 */
public enum FileStoreNodeState {
	ACTIVE(1),
	ACTIVE_SYNCING(2),
	DECOMMISSIONING_READ_ONLY(3),
	DECOMMISSIONED_READ_ONLY(4),
	DECOMMISSION_FAILED_READ_ONLY(5),
	DOWN(6),
	STATUS_NOT_AVAILABLE(7);

	private final int m_value;

	private FileStoreNodeState(final int value) {
		this.m_value = value;
	}

	public int getValue() {
		return this.m_value;
	}

	/**
	 * Returns null for a value with no state.
	 */
	public static FileStoreNodeState findByValue(final int value) {
		for (FileStoreNodeState state : values()) {
			if (state.m_value == value) {
				return state;
			}
		}
		return null;
	}
}
