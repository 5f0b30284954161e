package com.elverel.sos;

import java.util.List;

/** A type whose unused items are removed from storage by the reaper. */
public interface ISupportsReaping {
    /** The ids that are no longer used and may be deleted from storage. */
    List<String> reapItems();
}
