/*
 * Classifies flow nodes by matching a fully qualified type name against the names each constant
 * lists. The static block builds one lookup map from every listed name, lower-cased, to its
 * constant. get(String) lower-cases its argument the same way, so matching ignores case, and a
 * name that no constant lists yields null.
 */
package com.elverel.domain.content.flows.authoring;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum NodeType
{
    INPUT(
        Arrays.asList(
            "com.vallalor.loom.doc.fileformat.v1.LoadCsv",
            "com.vallalor.loom.doc.fileformat.v1.LoadSql",
            "com.vallalor.loom.doc.fileformat.v1.LoadCsvAnalysis")),
    OUTPUT(
        Arrays.asList(
            "com.vallalor.loom.doc.fileformat.v1.PublishExtract",
            "com.vallalor.loom.doc.fileformat.v2020_3_1.WriteToDatabase",
            "com.vallalor.loom.doc.fileformat.v1.WriteToHyper")),
    CLEAN(Arrays.asList("com.vallalor.loom.doc.fileformat.v2018_2_3.SuperTransform")),
    UNION(
        Arrays.asList(
            "com.vallalor.loom.doc.fileformat.v2018_2_3.SuperUnion",
            "com.vallalor.loom.doc.fileformat.v1.SimpleUnion")),
    NEW_ROWS(Arrays.asList("com.vallalor.loom.doc.fileformat.v2021_3_1.SuperNewRows")),
    SCRIPT(Arrays.asList("com.vallalor.loom.doc.fileformat.v2019_2_2.SuperExtensibilityNode")),
    PREDICTION(Arrays.asList("com.vallalor.loom.doc.fileformat.v2021_1_3.SuperPredictionNode")),
    GROUP(Arrays.asList("com.vallalor.loom.doc.fileformat.v2020_3_3.Group")),
    AGGREGATE(Arrays.asList("com.vallalor.loom.doc.fileformat.v2018_2_3.SuperAggregate")),
    PIVOT(Arrays.asList("com.vallalor.loom.doc.fileformat.v2018_3_4.SuperUnpivotExtended")),
    JOIN(Arrays.asList("com.vallalor.loom.doc.fileformat.v2018_2_3.SuperJoin"));

    private final Collection<String> m_names;
    private static final Map<String,NodeType> ENUM_MAP;

    static {
        // This runs after every constant is built, so values() is complete here; a name listed
        // under two constants would map to the later one in declaration order.
        Map<String, NodeType> enumMap = new HashMap<>();
        for (NodeType instance : NodeType.values()) {
            for (String str : instance.get()) {
                enumMap.put(str.toLowerCase(), instance);
            }
        }
        ENUM_MAP = Collections.unmodifiableMap(enumMap);
    }

    NodeType(Collection<String> names)
    {
        this.m_names = names;
    }

    public Collection<String> get()
    {
        return this.m_names;
    }

    public static NodeType get(String name)
    {
        // A null name throws NullPointerException from toLowerCase; the map is unmodifiable, so
        // lookups never change it.
        return ENUM_MAP.get(name.toLowerCase());
    }
}
