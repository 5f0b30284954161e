package com.elverel.domain.content;

/**
 * Tag records
 */
public interface ITag {

    /**
     * The tag name
     * @return The tag name
     */
    public String getName();

    /**
     * The tag id
     * @return the tag id
     */
    public int getId();

    /**
     * The site id
     * @return The site id
     */
    public int getSiteId();

}
