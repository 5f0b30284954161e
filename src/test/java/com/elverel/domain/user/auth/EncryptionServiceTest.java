package com.elverel.domain.user.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.dbmigration.Migration20170606103139UpdateEmptyPasswordToNull;

import org.junit.jupiter.api.Test;

/** Passwords hash the way the repository stores them, and only the right password verifies. */
class EncryptionServiceTest {

    private final EncryptionService m_service = new EncryptionService(null, null, null, null, null, null);

    @Test
    void storedPasswordHashesVerifyOnlyTheirPassword() {
        String salt = m_service.generateSalt();
        String hash = m_service.calculatePasswordHash("s3cret", salt);

        assertTrue(m_service.verifyPassword("s3cret", salt, hash));
        assertFalse(m_service.verifyPassword("S3cret", salt, hash));
        assertFalse(m_service.verifyPassword("s3cret", m_service.generateSalt(), hash));
        // the empty-password migration recognises the hash of "" that this service writes
        assertEquals(new Migration20170606103139UpdateEmptyPasswordToNull().sha1Hash(salt),
                m_service.calculatePasswordHash("", salt));
    }
}
