package com.elverel.tabadmin.agent.zookeeper;

/**
 * Data wrapper to capture the contents and metadata of a zookeeper node.
 *
 * @param <T>
 *            The type of data to be stored.
 */
public class ZNode<T>
{

    /**
     * getDataForPath sets this to -1 when the node does not exist, and createOrSetDataForPath
     * treats any negative value as "create".
     */
    private int m_version;

    private T m_data;

    /**
     * Create a new {@link ZNode}
     *
     * @param version
     *            The version of the node associated with the data
     * @param data
     *            The data contained in the ZNode.
     */
    public ZNode(int version, T data)
    {
        // The data is held by reference; an array passed in is not copied.
        this.m_version = version;
        this.m_data = data;
    }

    public int getVersion()
    {
        return m_version;
    }

    public T getData()
    {
        return m_data;
    }

}
