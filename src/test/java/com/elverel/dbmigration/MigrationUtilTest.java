package com.elverel.dbmigration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Migrations found in a directory laid out like a migrations jar.
 */
class MigrationUtilTest {

    @Test
    void aDirectoryWithoutTheMigrationPackageHoldsNoMigrations(@TempDir Path dir) {
        assertTrue(MigrationUtil.getAvailableMigrations(List.of(dir), List.of()).isEmpty());
    }
}
