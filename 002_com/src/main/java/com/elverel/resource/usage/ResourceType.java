package com.elverel.resource.usage;

import java.util.Arrays;
import java.util.Comparator;

/**
 * All of the known types of resources
 */
public enum ResourceType
{
    EmbeddedHyperGeocoding(1, "embedded_hyper_geocoding"),
    Geocoding(2, "geocoding"),
    Extract(3, "extract"),
    Hyper(4, "hyper"),
    TDE(5, "tde"),
    GeocodingHyper(6, "geocoding_hyper"),
    DataUpdatePayload(7, "data_update_payload"),
    MaterializedView(8, "materialized_view"),

    // Special case with no index entry; returned by fromId for ids outside
    // the known range.
    Future(-1, "future");

    private final short m_id;
    private final String m_name;

    ResourceType(int id, String name)
    {
        // The cast keeps only the low 16 bits, so ids must fit in a short to index correctly.
        m_id = (short) id;
        m_name = name;
    }

    public short getId()
    {
        return m_id;
    }

    /**
     * Human-readable name of this type.
     */
    public String getName()
    {
        return m_name;
    }

    public static ResourceType fromId(short id)
    {
        // Out-of-range ids return Future; with the max at 8 the table has 9 slots, so fromId(9)
        // gives Future.
        if(id < 0 || id >= TYPE_IDX.length)
            return Future;

        ResourceType t = TYPE_IDX[id];
        // Id 0 falls inside the range but has no type, so it throws.
        if(t == null)
            throw new IllegalArgumentException("invalid resource type id " + id);
        return t;
    }

    private static final ResourceType[] TYPE_IDX;

    static
    {
        // Find the highest valued resource type, so that we can size the index
        // appropriately so all ids can be mapped.
        short maxId = Arrays.stream(values())
                .map(t -> t.m_id)
                .max(Comparator.naturalOrder())
                .orElseThrow(IllegalStateException::new);

        TYPE_IDX = new ResourceType[maxId + 1];

        for(ResourceType t : values())
        {
            // Skipping negative ids keeps Future out of the table; a repeated id would silently
            // overwrite the earlier entry.
            if(t.m_id >= 0)
                TYPE_IDX[t.m_id] = t;
        }
    }
}
