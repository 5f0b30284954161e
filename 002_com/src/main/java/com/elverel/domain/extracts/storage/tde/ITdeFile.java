/*
 * Marker type for extract databases stored as TDE files; it adds no members.
 */
package com.elverel.domain.extracts.storage.tde;

import com.elverel.domain.extracts.storage.IExtractDatabase;

public interface ITdeFile extends IExtractDatabase {
}
