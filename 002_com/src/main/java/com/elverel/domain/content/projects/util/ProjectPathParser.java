package com.elverel.domain.content.projects.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a project path as clients write it, the names from the top-level project down joined by
 * "/" (for example "Finance/Reports").
 */
public final class ProjectPathParser {

    private ProjectPathParser() {
    }

    /**
     * The project names of the path, top-level first. A leading or trailing "/" and empty names
     * between two "/" are left out; a null or blank path gives an empty list.
     */
    public static List<String> parseProjectPath(String projectPath) {
        final List<String> names = new ArrayList<>();
        if (projectPath == null) {
            return names;
        }
        for (String name : projectPath.split("/")) {
            if (!name.trim().isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }
}
