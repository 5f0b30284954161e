package com.elverel.sos.interfaces;

import com.vallalor.siteisolation.ISiteContext;

/**
 * The site an item of Simple Object Storage belongs to: its site id, its site LUID, or both.
 * A context with neither is the global context used for items that belong to no site.
 */
public interface ISosSiteContext extends ISiteContext {
}
