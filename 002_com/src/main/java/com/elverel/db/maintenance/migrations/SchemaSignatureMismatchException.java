package com.elverel.db.maintenance.migrations;

import java.nio.file.Path;

/**
 * Thrown when an actual database schema signature does not match the expected
 * signature for this version of Tableau.
 */
public class SchemaSignatureMismatchException extends IllegalStateException
{
    /**
     * Both paths point to temp files written during validation. The expected one is a copy of the
     * bundled resource.
     */
    private final Path m_expectedSchemaSignatureFile;
    private final Path m_actualSchemaSignatureFile;

    SchemaSignatureMismatchException(
            Path expectedSchemaSignatureFile,
            Path actualSchemaSignatureFile
    )
    {
        // Being an IllegalStateException keeps it unchecked, and isValid() catches this type
        // specifically to return false.
        super("Actual schema signature does not match expected.");

        m_expectedSchemaSignatureFile = expectedSchemaSignatureFile;
        m_actualSchemaSignatureFile = actualSchemaSignatureFile;
    }

    public Path getExpectedSchemaSignatureFile()
    {
        return m_expectedSchemaSignatureFile;
    }

    public Path getActualSchemaSignatureFile()
    {
        return m_actualSchemaSignatureFile;
    }
}
