package com.elverel.api.clientxml;

import com.elverel.api.clientxml.viewmodels.ErrorViewModel;
import com.elverel.api.clientxml.viewmodels.ObjectFactory;
import com.elverel.core.localization.LanguageCode;

import javax.xml.bind.JAXBElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the error element a client XML exception handler answers with: the exception's code,
 * its summary as the message, the detail message and the request id.
 */
class ClientXmlApiExceptionViewBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientXmlApiExceptionViewBuilder.class);

    private static final MessageHelper s_messageHelper = MessageHelper.make();

    private final ObjectFactory m_objectFactory = new ObjectFactory();

    private final ErrorViewModel m_errorViewModel = m_objectFactory.createErrorViewModel();

    /**
     * Starts the view for the exception; a code that is not a number is left out.
     */
    ClientXmlApiExceptionViewBuilder exceptionView(Throwable exception, String code, String summary, String requestId) {
        LOGGER.info("Client XML API failed with {}: {}", exception.getClass().getName(), exception.getMessage());
        LOGGER.debug("Client XML API failure", exception);
        m_errorViewModel.setCode(parseCode(code));
        m_errorViewModel.setMessage(summary);
        m_errorViewModel.setRequestid(requestId);
        return this;
    }

    /**
     * Sets the detail to a message that is already in the caller's language.
     */
    ClientXmlApiExceptionViewBuilder message(LanguageCode languageCode, String message) {
        m_errorViewModel.setDetails(message);
        return this;
    }

    /**
     * Sets the detail to the translation of a message key.
     */
    ClientXmlApiExceptionViewBuilder messageUsingTranslationKey(LanguageCode languageCode, String key) {
        m_errorViewModel.setDetails(s_messageHelper.translate(languageCode, key));
        return this;
    }

    /**
     * Sets the detail to a message whose translatable parts are marked for the client.
     */
    ClientXmlApiExceptionViewBuilder messageUsingTranslatableString(LanguageCode languageCode, String message) {
        m_errorViewModel.setDetails(message);
        return this;
    }

    JAXBElement<ErrorViewModel> build() {
        return m_objectFactory.createError(m_errorViewModel);
    }

    private static Integer parseCode(String code) {
        try {
            return code == null ? null : Integer.valueOf(code.trim());
        } catch (NumberFormatException exc) {
            return null;
        }
    }
}
