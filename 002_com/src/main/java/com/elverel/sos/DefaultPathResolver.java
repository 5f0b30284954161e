/*
 * Walks a local folder and returns the relative names of its regular files. A failed walk becomes
 * an error entry instead of an exception.
 */
package com.elverel.sos;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Lists every regular file under the folder, by its path relative to the folder with '/' separators. */
public class DefaultPathResolver implements IPathResolver {
    @Override
    public ListResultStream listFilesInFolder(String type, String id, Path root) {
        List<String> errors = new ArrayList<>();
        List<String> names;
        try (Stream<Path> walk = Files.walk(root)) {
            names = walk.filter(Files::isRegularFile)
                        .map(p -> root.relativize(p).toString().replace('\\', '/'))
                        .collect(Collectors.toList());
        } catch (IOException | RuntimeException e) {
            // Any failure, I/O or unchecked, is recorded as "type/id: message" and gives an empty
            // name list.
            errors.add(type + "/" + id + ": " + e.getMessage());
            names = Collections.emptyList();
        }
        final List<String> result = names;
        // The supplier makes a new stream over the same list on each call, so getStream may be
        // called more than once.
        return new ListResultStream(result::stream, result.isEmpty(), errors);
    }
}
