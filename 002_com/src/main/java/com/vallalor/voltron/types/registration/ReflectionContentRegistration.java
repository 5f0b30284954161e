/*
 * Builds a fixed lookup of content types by scanning the class path once, in the constructor, with
 * Guava's ClassPath, for top-level classes of each given package. Each candidate is loaded without
 * initialisation and kept only if it is an ISearchable-prefixed interface below
 * ISearchableContent. The kept types go into a sorted map, so getTypes lists them in name order,
 * and findType lower-cases its argument before the lookup, making it case-insensitive.
 */
package com.vallalor.voltron.types.registration;

import com.google.common.reflect.ClassPath;
import com.vallalor.voltron.types.ISearchableContent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registers as content types the interfaces of the given packages that extend
 * {@link ISearchableContent}. A type is named by the interface's simple name without the
 * "ISearchable" prefix, in lower case ({@code ISearchableDataRole} is "datarole").
 * Every type has schema version 1.
 */
public class ReflectionContentRegistration implements IContentRegistration {

    private static final String PREFIX = "ISearchable";
    private static final int SCHEMA_VERSION = 1;

    private final Map<String, ContentType> m_types;

    public ReflectionContentRegistration(String... packageNames) {
        final Map<String, ContentType> types = new TreeMap<>();
        // Loading through ISearchableContent's class loader lets the isAssignableFrom check below
        // compare against the same ISearchableContent class.
        final ClassLoader classLoader = ISearchableContent.class.getClassLoader();
        final ClassPath classPath;
        try {
            classPath = ClassPath.from(classLoader);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the class path to register content types", e);
        }
        for (String packageName : packageNames) {
            for (ClassPath.ClassInfo info : classPath.getTopLevelClasses(packageName)) {
                final Class<?> type;
                try {
                    // Passing false skips static initialisers, so scanning runs none of the
                    // scanned classes' code.
                    type = Class.forName(info.getName(), false, classLoader);
                } catch (ClassNotFoundException | LinkageError e) {
                    // A class that fails to load or link is skipped rather than failing the whole
                    // registration.
                    continue;
                }
                if (!type.isInterface() || type == ISearchableContent.class
                        || !ISearchableContent.class.isAssignableFrom(type)
                        || !type.getSimpleName().startsWith(PREFIX)) {
                    continue;
                }
                final String name = type.getSimpleName().substring(PREFIX.length()).toLowerCase(Locale.ROOT);
                // If two scanned packages hold interfaces with the same derived name, the one put
                // later replaces the earlier in the map.
                types.put(name, new ContentType(name, type.asSubclass(ISearchableContent.class), SCHEMA_VERSION));
            }
        }
        // Wrapped read-only, so the collection getTypes returns cannot be used to change the
        // registration.
        m_types = Collections.unmodifiableMap(types);
    }

    @Override
    public Collection<ContentType> getTypes() {
        return m_types.values();
    }

    @Override
    public ContentType findType(String name) {
        // A null name yields null instead of throwing, and "WorkBook" finds the type registered as
        // "workbook".
        return name == null ? null : m_types.get(name.toLowerCase(Locale.ROOT));
    }
}
