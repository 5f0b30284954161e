/*
 * Lists extract encryption actions; toString gives the lowercase action word, e.g. Rekey prints
 * rekey.
 */
package com.elverel.domain.content.extracts;

public enum ExtractEncryptionActionType {
	Encrypt( "encrypt" ),
	Decrypt( "decrypt" ),
	Rekey( "rekey" ),
	;

	private final String m_name;

	private ExtractEncryptionActionType( String name ) {
		this.m_name = name;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
