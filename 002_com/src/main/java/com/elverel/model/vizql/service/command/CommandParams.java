/*
 * Carries a VizQL command's namespace, name and string parameters for one session, plus the active
 * sheet name that AccessViewInterceptor records before the command runs. The enum and no-parameter
 * constructors both delegate to the full constructor.
 */
package com.elverel.model.vizql.service.command;

import com.google.common.collect.Maps;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.nativeapi.commands.CommandName;
import com.elverel.nativeapi.commands.CommandNamespace;
import com.elverel.web.utils.SimpleParams;

import java.util.Collections;
import java.util.Map;

public class CommandParams extends VizqlParams {
    public final String namespace;
    public final String command;
    public final Map<String, String> params;

    public CommandParams(String sessionId, CommandNamespace n, CommandName c) {
        this(sessionId, n.toString(), c.toString());
    }

    public CommandParams(String sessionId, String n, String c) {
        // The no-parameter form supplies an empty parameter set, so params is an empty map, not
        // null.
        this(sessionId, n, c, new SimpleParams(Collections.EMPTY_MAP));
    }

    public CommandParams(String sessionId, String n, String c, SimpleParams p) {
        super(sessionId);
        this.namespace = n;
        this.command = c;
        // The entries are copied into a new map sized for them, so later changes to p do not show
        // up in params.
        this.params = Maps.newHashMapWithExpectedSize(p.size());
        this.params.putAll(p);
    }

    /**
     * Non-final and mutable; it stays an empty string until preProcess sets it.
     */
    public String activeSheetPreProcess= "";
}
