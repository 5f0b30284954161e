/*
 * Converts extract storage formats to and from short database codes. A null column reads as NULL,
 * and any code the enum does not know reads as FUTURE.
 */
package com.elverel.domain.content.extracts;

public enum ExtractStorageFormat {
	NULL,
	NO_EXTRACTS,
	EXTRACT_FOLDER,
	INDIVIDUAL,
	INDIVIDUAL_TEMP_DEV,
	FUTURE
;

	public static final short DB_VALUE_NO_EXTRACTS = 0;
	public static final short DB_VALUE_EXTRACT_FOLDER = 1;
	/**
	 * Codes do not follow declaration order: INDIVIDUAL_TEMP_DEV is 2 and INDIVIDUAL is 3, so
	 * ordinal() differs from the stored code.
	 */
	public static final short DB_VALUE_INDIVIDUAL_TEMP_DEV = 2;
	public static final short DB_VALUE_INDIVIDUAL = 3;
	
	public Short getDbValue() {
		switch (this) {
		case NULL:
			return null;
		case NO_EXTRACTS:
			return DB_VALUE_NO_EXTRACTS;
		case EXTRACT_FOLDER:
			return DB_VALUE_EXTRACT_FOLDER;
		case INDIVIDUAL:
			return DB_VALUE_INDIVIDUAL;
		case INDIVIDUAL_TEMP_DEV:
			return DB_VALUE_INDIVIDUAL_TEMP_DEV;
		// FUTURE has no code, so fromDbValue(7) gives FUTURE and calling getDbValue on it throws.
		default: 
			throw new IllegalArgumentException(toString());
		}
	}

	public static ExtractStorageFormat fromDbValue(Short value) {
		if (value == null) {
			return NULL;
		}
		
		switch (value) {
			case DB_VALUE_NO_EXTRACTS:
				return NO_EXTRACTS;
			case DB_VALUE_EXTRACT_FOLDER:
				return EXTRACT_FOLDER;
			case DB_VALUE_INDIVIDUAL_TEMP_DEV:
				return INDIVIDUAL_TEMP_DEV;
			case DB_VALUE_INDIVIDUAL:
				return INDIVIDUAL;
			default: 
				return FUTURE; // Unknown values map to FUTURE
		}
	}
}
