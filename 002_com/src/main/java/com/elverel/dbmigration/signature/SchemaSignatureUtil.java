/*
 * Compares two text dumps of a database schema, where each dump holds a block of applied migration
 * versions framed by MIGRATION_START, a "version" header line and MIGRATION_END. signaturesMatch
 * trims both files and drops blank lines. It then calls removeMigrationQueryResults on each list,
 * which cuts the block out of the list in place and returns its versions as a set. The remaining
 * lines are compared as sorted lists, and the migration sets are compared separately, where the
 * actual set may also be a superset of the expected one.
 */
package com.elverel.dbmigration.signature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SchemaSignatureUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaSignatureUtil.class);

    public static final String MIGRATION_START = "MIGRATION_START";
    public static final String MIGRATION_END = "MIGRATION_END";
    public static final String VERSION_COLUMN_HEADER_LINE = "version";

    private SchemaSignatureUtil() {}

    public static boolean signaturesMatch(File expectedFile, File actualFile) throws IOException {
        LOGGER.debug("Expected file: {}, actual file: {}", expectedFile, actualFile);
        List<String> expected = FileUtils.readLines(expectedFile, StandardCharsets.UTF_8).stream()
                .map(String::trim)
                .filter(it -> !it.isEmpty())
                .collect(Collectors.toList());
        List<String> actual = FileUtils.readLines(actualFile, StandardCharsets.UTF_8).stream()
                .map(String::trim)
                .filter(it -> !it.isEmpty())
                .collect(Collectors.toList());
        // This must run before the sorts, because the block is found by the position of its
        // markers, and sorting first would scatter the version lines among the other lines.
        Set<String> expectedMigrations = removeMigrationQueryResults(expected);
        Set<String> actualMigrations = removeMigrationQueryResults(actual);
        // Sorting makes line order irrelevant but keeps duplicates significant, since lists,
        // unlike sets, are compared element by element including repeats.
        Collections.sort(expected);
        Collections.sort(actual);

        boolean equalsRest = expected.equals(actual);
        boolean equalsMigrations = expectedMigrations.equals(actualMigrations);

        LOGGER.debug("Expected migrations: {}", expectedMigrations.size());
        LOGGER.debug("Actual migrations  : {}", actualMigrations.size());

        // Example: expected {1, 2} and actual {1, 2, 3} with equal other lines gives true, while
        // actual {1} gives false.
        if (!equalsMigrations) {
            boolean superSetOfExpectedMigrations = actualMigrations.containsAll(expectedMigrations);
            LOGGER.debug("Schema migrations equal? {} Rest equal? {} Superset? {}", equalsMigrations, equalsRest, superSetOfExpectedMigrations);
            return equalsRest && superSetOfExpectedMigrations;
        }

        LOGGER.debug("Schema migrations equal? {} Rest equal? {}", equalsMigrations, equalsRest);
        return equalsRest;
    }

    /**
     * Walks one shared iterator in three phases, each resuming where the previous one stopped:
     * skip to the start marker, then to the header line, then collect and remove every line up to
     * the end marker. Throws IllegalStateException if any marker is missing or the block holds no
     * versions. Duplicate versions collapse into one set entry, and the list argument is modified.
     */
    static Set<String> removeMigrationQueryResults(List<String> results) {
        Set<String> migrationQueryResults = new HashSet<>();

        Iterator<String> iterator = results.iterator();
        boolean found = false;
        while (!found && iterator.hasNext()) {
            String line = iterator.next();
            if (line.equals(MIGRATION_START)) {
                iterator.remove();
                found = true;
            }
        }
        if (!found) {
            throw new IllegalStateException("Missing marker for beginning of migrations query results");
        }

        found = false;
        while (!found && iterator.hasNext()) {
            String line = iterator.next();
            if (line.equals(VERSION_COLUMN_HEADER_LINE)) {
                iterator.remove();
                found = true;
            }
        }
        if (!found) {
            throw new IllegalStateException("Missing header at the beginning of migrations query results");
        }

        found = false;
        while (!found && iterator.hasNext()) {
            String line = iterator.next();
            // Every line after the header is removed, including the end marker, so nothing from
            // the block reaches the comparison of the remaining lines.
            iterator.remove();

            if (line.equals(MIGRATION_END)) {
                found = true;
            } else {
                migrationQueryResults.add(line);
            }
        }
        if (!found) {
            throw new IllegalStateException("Missing marker for end of migrations query results");
        }

        if (migrationQueryResults.isEmpty()) {
            throw new IllegalStateException("Empty set of migrations");
        }

        return migrationQueryResults;
    }
}
