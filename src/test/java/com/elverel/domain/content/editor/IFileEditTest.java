/*
 * Composes an IFileEdit with itself through merge, where each edit copies its input to a new temp
 * file and records that file. It then checks which written files still exist once the merged edit
 * returns.
 */
package com.elverel.domain.content.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IFileEditTest {

    /** Two merged edits that each write a new temp file: the file between them is gone once the merged edit returns. */
    @Test
    void aMergedEditLeavesNoFileBetweenItsEdits() throws Exception {
        final List<File> written = new ArrayList<>();
        // Each application copies its input over a fresh file from IFileEdit.createTempFile. Any
        // IOException is wrapped in UncheckedIOException, because the lambda cannot throw a
        // checked exception.
        final IFileEdit copy = file -> {
            final File out = IFileEdit.createTempFile();
            try {
                Files.copy(file.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            written.add(out);
            return out;
        };
        final File input = IFileEdit.createTempFile();
        try {
            // The first copy's output is the second copy's input. written.get(1) is the result,
            // and written.get(0) is the intermediate file the merge is expected to remove. The
            // input must survive.
            final File result = copy.merge(copy).apply(input);
            assertEquals(2, written.size());
            assertFalse(written.get(0).exists(), written.get(0) + " is left behind");
            assertTrue(result.exists() && input.exists());
        } finally {
            // Cleanup runs even when an assertion fails; deleting a file that is already gone just
            // returns false.
            written.forEach(File::delete);
            input.delete();
        }
    }
}
