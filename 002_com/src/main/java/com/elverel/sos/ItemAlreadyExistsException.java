package com.elverel.sos;

/** An item cannot be stored because the provider already holds an item of that type and id. */
public class ItemAlreadyExistsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String m_type;
    private final String m_id;

    public ItemAlreadyExistsException(String type, String id) {
        super("item " + type + "/" + id + " already exists");
        m_type = type;
        m_id = id;
    }

    public String getType() {
        return m_type;
    }

    public String getId() {
        return m_id;
    }
}
