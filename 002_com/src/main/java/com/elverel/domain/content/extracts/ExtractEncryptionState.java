package com.elverel.domain.content.extracts;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Encryption state of a content item's extracts. Each state has a stored integer, whether the
 * extracts are encrypted now, and whether they will be once pending jobs finish.
 */
public enum ExtractEncryptionState {
	/**
	 * Workbook is not encrypted
	 */
	Unencrypted( 0, false, false, "unencrypted" ),

	/**
	 * Workbook is encrypted
	 */
	Encrypted( 1, true, true, "encrypted" ),

	/**
	 * Workbook is not encrypted, but will have encrypted versions of extracts after jobs are completed
	 */
	PendingEncryption( 2, false, true, "pendingEncryption" ),

	/**
	 * Workbook is encrypted, but will have unencrypted versions of extracts after jobs are completed
	 */
	PendingDecryption( 3, true, false, "pendingDecryption" ),

	/**
	 * Workbook is encrypted with the old key, but will have encrypted versions of extracts after jobs are completed
	 * using the new key
	 */
	PendingRekey( 5, true, true, "encrypted" ),
	;

	private int m_value;
	private boolean m_isEncrypted;
	private boolean m_isEncryptedAfterJobs;
	private String m_webClientName;
	private static final List<Integer> S_ENCRYPTED_STATES;
	private static final List<Integer> S_UNENCRYPTED_STATES;

	static {
		// Values are split by current encryption, so pending states go where they are now.
		// PendingDecryption and PendingRekey count as encrypted; PendingEncryption counts as
		// unencrypted.
		List<Integer> encrypted = new ArrayList<Integer>();
		List<Integer> unencrypted = new ArrayList<Integer>();

		for (ExtractEncryptionState s : ExtractEncryptionState.values()) {
			if (s.m_isEncrypted) {
				encrypted.add(s.value());
			} else {
				unencrypted.add(s.value());
			}
		}

		// Immutable copies, so callers of the getters cannot change the lists.
		S_ENCRYPTED_STATES = ImmutableList.copyOf(encrypted);
		S_UNENCRYPTED_STATES = ImmutableList.copyOf(unencrypted);
	}

	private ExtractEncryptionState( int value, boolean isEncrypted, boolean isEncryptedAfterJobs, String webClientName ) {
		this.m_value = value;
		this.m_isEncrypted = isEncrypted;
		this.m_isEncryptedAfterJobs = isEncryptedAfterJobs;
		this.m_webClientName = webClientName;
	}

	public boolean isEncrypted() {
		return m_isEncrypted;
	}

	public boolean isEncryptedAfterJobs() {
		return m_isEncryptedAfterJobs;
	}

	public int value() {
		return m_value;
	}

	/**
	 * PendingRekey reports "encrypted", the same name as Encrypted.
	 */
	public String getWebClientName() {
		return m_webClientName;
	}

	@Nonnull
	public static ExtractEncryptionState fromValue( int value ) {
		// Matches on the stored value, not the ordinal. A value with no matching state throws.
		for (ExtractEncryptionState s : ExtractEncryptionState.values()) {
			if (s.value() == value) {
				return s;
			}
		}

		throw new IllegalArgumentException( "invalid extract encryption mode value " + value );
	}

	@Nonnull
	public static ExtractEncryptionState fromValue( Integer value ) {
		// A null stored value reads as Unencrypted rather than failing.
		if (value == null) {
			return ExtractEncryptionState.Unencrypted;
		}

		return ExtractEncryptionState.fromValue( value.intValue() );
	}

	public boolean isPendingState() {
		switch (this) {
		case PendingEncryption:
		case PendingDecryption:
		case PendingRekey:
			return true;

		default:
			return false;
		}
	}

	public static List<Integer> getEncryptedStateValues() {
		return S_ENCRYPTED_STATES;
	}

	public static List<Integer> getUnencryptedStateValues() {
		return S_UNENCRYPTED_STATES;
	}

}
