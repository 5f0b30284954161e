/*
 * Immutable pair of an ExtractFileType and a non-empty path, with converters to and from
 * TypedExtractPathPresModel. The converters handle a single model, an array, and a string-keyed
 * map, and behave differently on null input depending on direction.
 */
package com.elverel.nativeapi.commands;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elverel.nativeapi.enums.ExtractFileType;
import com.elverel.nativeapi.presmodels.TypedExtractPathPresModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TypedExtractPath
{
    public final ExtractFileType type;
    public final String path;

    /**
     * Guava preconditions reject a null type or a null or empty path with
     * IllegalArgumentException, so every fromPresModel overload fails the same way on such a
     * model.
     */
    public TypedExtractPath(ExtractFileType type, String path)
    {
        Preconditions.checkArgument(type != null);
        Preconditions.checkArgument(!Strings.isNullOrEmpty(path));

        this.type = type;
        this.path = path;
    }

    @Override
    public String toString()
    {
        // Produces type, then a colon, then the path.
        return String.format("%s:%s", type, path);
    }

    public static TypedExtractPath fromPresModel(TypedExtractPathPresModel pm)
    {
        return new TypedExtractPath(pm.type, pm.path);
    }

    /**
     * A null or zero-length array yields Collections.emptyList(), which is immutable; a non-empty
     * array yields a new list, and a null element fails with NullPointerException.
     */
    public static List<TypedExtractPath> fromPresModel(TypedExtractPathPresModel[] pms)
    {
        if (pms != null && pms.length != 0) {
            return Arrays.stream(pms).map(TypedExtractPath::fromPresModel).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    /**
     * A null or empty map yields a fresh mutable HashMap. Otherwise Collectors.toMap builds the
     * result, and toMap rejects a null converted value with a NullPointerException.
     */
    public static Map<String, TypedExtractPath> fromPresModel(Map<String, TypedExtractPathPresModel> map) {
        if (map == null || map.isEmpty()) {
            return new HashMap<>();
        }

        return map.entrySet().stream().collect(
                Collectors.toMap(
                        Map.Entry::getKey,
                        e -> TypedExtractPath.fromPresModel(e.getValue())) );
    }

    public TypedExtractPathPresModel toPresModel() {
        TypedExtractPathPresModel pm = new TypedExtractPathPresModel();
        pm.type = type;
        pm.path = path;
        return pm;
    }

    /**
     * Unlike the map fromPresModel, a null map here returns null rather than an empty map. The
     * result is pre-sized to the input size, and keys are copied unchanged.
     */
    public static HashMap<String, TypedExtractPathPresModel> toPresModel(Map<String, TypedExtractPath> map) {
        if (map == null) {
            return null;
        }

        HashMap<String, TypedExtractPathPresModel> result = Maps.newHashMapWithExpectedSize(map.size());
        map.forEach((k,v) -> result.put(k, v.toPresModel()));
        return result;
    }
}
