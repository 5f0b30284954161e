/*
 * Rewrites the names and descriptions of two built-in projects from their English defaults to the
 * text for a given locale, taken from the message source. It returns how many update statements
 * changed any row.
 */
package com.elverel.db.maintenance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

@Component
public class LocalizeTableauProjects {
    private static Logger s_logger = LoggerFactory.getLogger(LocalizeTableauProjects.class);

    private final MessageSource m_messageSource;

    @Autowired
    public LocalizeTableauProjects(MessageSource messageSource) {
        m_messageSource = messageSource;
    }

    /**
     * Both statements are prepared once and reused for each project, and try-with-resources closes
     * them. The result ranges from 0 to 4, with at most two per project.
     */
    public int apply(Connection connection, Locale locale) throws SQLException {
        try (PreparedStatement updateDescription = connection.prepareStatement(
                 "UPDATE projects SET description = ? WHERE name = ? AND description = ?"
             );
             PreparedStatement updateName = connection.prepareStatement("UPDATE projects SET name = ? WHERE name = ?")) {

            int changes = 0;

            // A second run usually returns 0, because the names no longer match the English ones.
            // The exception is a locale whose localized name equals the English name, which
            // matches again and counts again.
            changes += update(
                updateDescription,
                updateName,
                m_messageSource.getMessage("project.default.name", null, locale),
                m_messageSource.getMessage("project.default.description", null, locale),
                "default",
                "The default project that was automatically created by Tableau."
            );

            changes += update(
                updateDescription,
                updateName,
                m_messageSource.getMessage("project.tableau_samples.name", null, locale),
                m_messageSource.getMessage("project.tableau_samples.description", null, locale),
                "Tableau Samples",
                "Sample workbooks provided by Tableau Software."
            );

            return changes;
        }
    }

    private int update(PreparedStatement updateDescription,
                       PreparedStatement updateName,
                       String localizedName,
                       String localizedDescription,
                       String englishName,
                       String englishDescription) throws SQLException {

        int changes = 0;

        // The description is updated first because its WHERE clause matches on the English name.
        // If the rename ran first, this update would find no row.
        updateDescription.setString(1, localizedDescription);
        updateDescription.setString(2, englishName);
        // The description is replaced only while it still equals the English default, so a
        // description a user has edited is kept.
        updateDescription.setString(3, englishDescription);

        // A statement counts as one change however many rows it touched.
        if (updateDescription.executeUpdate() > 0) {
            changes++;
            s_logger.debug("Localized '{}' project description", englishName);
        }

        // Unlike the description, the name is replaced whatever the project's description is.
        updateName.setString(1, localizedName);
        updateName.setString(2, englishName);

        if (updateName.executeUpdate() > 0) {
            changes++;
            s_logger.debug("Localized '{}' project name", englishName);
        }

        return changes;
    }
}
