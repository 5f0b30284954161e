package com.elverel.resource.usage;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Defines all of the possible types of resource holders.
 */
public enum ResourceHolderType
{
    Session(2, "session"),
    Workbook(3, "workbook"),
    ExtractOperation(4, "extract_operation"),
    Datasource(5, "datasource"),
    HyperDataUpdateJob(6, "hyper_data_update_job"),

    // Special case with no index entry; returned by fromId for ids outside
    // the known range.
    Future(-1, "future");

    private final short m_id;
    private final String m_name;

    ResourceHolderType(int id, String name)
    {
        m_id = (short) id;
        m_name = name;
    }

    public short getId()
    {
        return m_id;
    }

    /**
     * The name of the type. This can be used for logging.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Negative ids and ids past the highest known one return Future instead of failing; with the
     * max at 6, both fromId(7) and fromId(-1) give Future.
     */
    public static ResourceHolderType fromId(short id)
    {
        if(id < 0 || id >= TYPE_IDX.length)
            return Future;

        ResourceHolderType t = TYPE_IDX[id];
        // Gaps inside the range stay null and are rejected; here ids 0 and 1.
        if(t == null)
            throw new IllegalArgumentException("invalid resource holder type id " + id);
        return t;
    }

    private static final ResourceHolderType[] TYPE_IDX;

    static
    {
        // Find the highest value resource holder type, so that we can size the
        // index appropriately so all ids can be mapped.
        short maxId = Arrays.stream(values())
                .map(t -> t.m_id)
                .max(Comparator.naturalOrder())
                .orElseThrow(IllegalStateException::new);

        TYPE_IDX = new ResourceHolderType[maxId + 1];

        for(ResourceHolderType t : values())
        {
            // Future's negative id would index out of bounds and break class loading, so it stays
            // out of the table.
            if(t.m_id >= 0)
                TYPE_IDX[t.m_id] = t;
        }
    }
}
