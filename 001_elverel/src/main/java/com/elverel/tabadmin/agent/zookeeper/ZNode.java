package com.elverel.tabadmin.agent.zookeeper;

import org.apache.zookeeper.data.Stat;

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

    /** The node's metadata as read; null when the node was not read from ZooKeeper. */
    private Stat m_stat;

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

    /**
     * Create a new {@link ZNode} from the data and metadata read from ZooKeeper.
     */
    public ZNode(Stat stat, T data)
    {
        this(stat.getVersion(), data);
        this.m_stat = stat;
    }

    /** The node's metadata; only the version is known for a node not read from ZooKeeper. */
    public Stat getStat()
    {
        if (m_stat != null)
        {
            return m_stat;
        }
        Stat stat = new Stat();
        stat.setVersion(m_version);
        return stat;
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
