/*
 * Walks the violated topology constraints of a response and sets each one's message from its key
 * and parameters. The text is looked up in the language of the locale given at construction.
 */
package com.elverel.tabadmin.webapp.impl;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.tabadmin.webapp.viewmodels.TsmResponse;
import com.elverel.tabadmin.webapp.viewmodels.ViolatedTopologyConstraintType;

import java.util.Locale;

/**
 * Fills in the messages of an answer that are given by key, in the answer's language.
 */
public class ViewModelLocalizationVisitor {
    private final ILocalizedStrings m_localizedStrings;
    private final LanguageCode m_language;

    public ViewModelLocalizationVisitor(ILocalizedStrings localizedStrings, Locale locale) {
        m_localizedStrings = localizedStrings;
        // A null locale falls back to US English, so every lookup has a language.
        m_language = new LanguageCode(locale == null ? Locale.US : locale);
    }

    public void visit(TsmResponse response) {
        if (response.getViolatedTopologyConstraints() != null) {
            response.getViolatedTopologyConstraints().forEach(this::visit);
        }
    }

    public void visit(ViolatedTopologyConstraintType constraint) {
        // Constraints without a key keep the message they already hold. For keyed ones, getParams
        // must not be null, because its array becomes the lookup's format arguments.
        if (constraint.getKey() != null) {
            constraint.setMessage(m_localizedStrings.get(constraint.getKey(), m_language, constraint.getParams().toArray()));
        }
    }
}
