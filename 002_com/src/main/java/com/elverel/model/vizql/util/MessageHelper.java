package com.elverel.model.vizql.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * Looks up the viz server's user-facing messages in the application's message source, in the
 * locale of the current request.
 */
@Component
public class MessageHelper {
    private final MessageSource m_messageSource;

    @Autowired
    public MessageHelper(MessageSource messageSource) {
        m_messageSource = messageSource;
    }

    /**
     * The message of the code, its placeholders filled with the arguments in order.
     */
    public String getString(Code code, Object... args) {
        return getString(code.getCode(), args);
    }

    /**
     * The message of the key, its placeholders filled with the arguments in order; the key itself
     * when no bundle holds it.
     */
    public String getString(String key, Object... args) {
        return m_messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
    }
}
