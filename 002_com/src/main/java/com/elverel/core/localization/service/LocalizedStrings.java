package com.elverel.core.localization.service;

import com.elverel.core.localization.ILanguageCode;
import com.elverel.core.localization.ILocalizedStrings;

import java.text.NumberFormat;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Service;

/**
 * {@link ILocalizedStrings} on the application's message source (the "localization/..." bundles).
 * A key with no string gives the key itself. A pluralized string is looked up as "{key}.one" for
 * a quantity of 1 and "{key}.other" otherwise, falling back to "{key}".
 */
@Service
public class LocalizedStrings implements ILocalizedStrings
{
    private static final String[] STORAGE_UNITS = { "bytes", "kb", "mb", "gb", "tb", "pb" };
    private static final String[] STORAGE_UNIT_NAMES = { "B", "KB", "MB", "GB", "TB", "PB" };

    private final MessageSource m_messageSource;

    @Autowired
    public LocalizedStrings(MessageSource messageSource)
    {
        m_messageSource = messageSource;
    }

    @Override
    public String get(String key, ILanguageCode language, Object... args)
    {
        String value = find(key, language, args);
        return value != null ? value : key;
    }

    @Override
    public String getPluralized(String key, ILanguageCode language, int quantity, Object... args)
    {
        String value = find(key + (quantity == 1 ? ".one" : ".other"), language, args);
        return value != null ? value : get(key, language, args);
    }

    /** The size in the largest unit (of 1024) that keeps it at least 1, e.g. "1.5 GB". */
    @Override
    public String getLocalizedStorageSize(long bytes, ILanguageCode language)
    {
        Locale locale = language.getLocale();
        double size = Math.abs((double) bytes);
        int unit = 0;
        while (size >= 1024 && unit < STORAGE_UNITS.length - 1)
        {
            size /= 1024;
            unit++;
        }
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMaximumFractionDigits(unit == 0 ? 0 : 1);
        String number = format.format(bytes < 0 ? -size : size);
        String unitName = find("storage.unit." + STORAGE_UNITS[unit], language);
        return number + " " + (unitName != null ? unitName : STORAGE_UNIT_NAMES[unit]);
    }

    /** The string of the key, or null when there is none. */
    String find(String key, ILanguageCode language, Object... args)
    {
        Locale locale = language == null ? Locale.ENGLISH : language.getLocale();
        String value = m_messageSource.getMessage(key, args, null, locale);
        if (value == null || value.equals(key))
        {
            return null;
        }
        return value;
    }
}
