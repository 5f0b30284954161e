package com.elverel.commandline.commons;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the command line's messages in a resource bundle of the default locale and fills in
 * their {0}-style arguments. A key the bundle lacks (or a missing bundle) yields the key itself.
 */
public final class LocalizedString {
    private static final Map<String, LocalizedString> s_instances = new ConcurrentHashMap<>();

    private final String m_bundleName;
    private final ResourceBundle m_bundle;

    private LocalizedString(String bundleName) {
        m_bundleName = bundleName;
        ResourceBundle bundle;
        try {
            bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());
        } catch (MissingResourceException e) {
            bundle = null;
        }
        m_bundle = bundle;
    }

    public static LocalizedString getInstance(String bundleName) {
        return s_instances.computeIfAbsent(bundleName, LocalizedString::new);
    }

    public String getBundleName() {
        return m_bundleName;
    }

    public String getString(String key, Object... args) {
        String pattern = key;
        if (m_bundle != null && key != null && m_bundle.containsKey(key)) {
            pattern = m_bundle.getString(key);
        }
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        return new MessageFormat(pattern, Locale.getDefault()).format(args);
    }
}
