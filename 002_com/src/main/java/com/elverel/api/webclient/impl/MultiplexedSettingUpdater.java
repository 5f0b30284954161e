package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IServerSettingUpdater;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A server setting updater that will dispatch calls to one or more configured sub-delegate updaters.
 */
public class MultiplexedSettingUpdater<VALUE_TYPE> implements IServerSettingUpdater<VALUE_TYPE> {
    /** map of sub-updaters by name */
    private final Map<String, IServerSettingUpdater<VALUE_TYPE>> m_updaterMap;

    /**
     * Constructor which accepts the updaters to delegate to; each setting name may belong to only one of them.
     * @param updaters the varargs array of updaters that should be delegated to by this updater.
     */
    @SafeVarargs
    public MultiplexedSettingUpdater(final IServerSettingUpdater<VALUE_TYPE>... updaters) {
        final Map<String, IServerSettingUpdater<VALUE_TYPE>> tempMap = new HashMap<>();

        for (IServerSettingUpdater<VALUE_TYPE> updater : updaters) {
            for (String name : updater.getValidSettingNames()) {
                // The identity check lets one updater instance repeat, whether passed twice or
                // listing a name twice. Two distinct updaters claiming one name fail construction,
                // even if they are of the same class.
                final Object prevVal = tempMap.put(name, updater);
                if ((prevVal != null) && (prevVal != updater)) {
                    throw new IllegalStateException(String.format(
                            "There exists more than one Updater for boolean setting %s. (%s and %s)",
                            name, prevVal.getClass().getCanonicalName(), updater.getClass().getCanonicalName()));
                }
            }
        }
        // The set of names is fixed once construction ends, so the key set returned below is a
        // read-only view that never changes.
        m_updaterMap = Collections.unmodifiableMap(tempMap);
    }

    @Override
    public void updateServerSetting(final IAuthenticatedUser user, final String name,
                                              final VALUE_TYPE value) {
        final IServerSettingUpdater<VALUE_TYPE> updater = m_updaterMap.get(name);
        // Names are matched exactly as given. With no updaters passed in, every name ends up here.
        if (updater == null) {
            throw new NotFoundException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_TYPE,
                                        "Unknown boolean-type setting: " + name);
        }
        updater.updateServerSetting(user, name, value);
    }

    /** {@inheritDoc}
     * @see IServerSettingUpdater#getValidSettingNames()
     */
    @Override
    public Collection<String> getValidSettingNames() {
        return m_updaterMap.keySet();
    }
}
