package com.elverel.domain.broadcast;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.broadcast.exceptions.BroadcastServiceException;
import com.elverel.domain.broadcast.xml.SafeXml;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Edits the data of a TWB file's XML representation to update the default view.
 */
@Component
public class DefaultViewXmlUpdater {
    /**
     * Is an XML element's attribute indicates a true boolean value.
     * <p>
     * Visible for testing.
     */
    @VisibleForTesting
    public static final Set<String> TRUTHINESS = Set.of("true", "1");

    /**
     * The XML tag corresponding to a view.
     * <p>
     * Visible for testing.
     */
    @VisibleForTesting
    public static final String ELEMENT_VIEW = "window";

    /**
     * The XML attribute field describing a view's name.
     * <p>
     * Visible for testing.
     */
    @VisibleForTesting
    public static final String ATTR_VIEW_NAME = "name";

    /**
     * The default view attribute field.
     * <p>
     * Visible for testing.
     */
    @VisibleForTesting
    public static final String ATTR_VIEW_DEFAULT = "maximized";

    /**
     * True if changes were made and {@code twbXml} was written to disk, or false if
     * no changes were made.
     *
     * @param twbXml The TWB XML file to update.
     * @param newViewName The new default view name.
     * @return True if changes were made and {@code twbXml} was written to disk, or
     *         false if no changes were made.
     * @throws BroadcastServiceException If the TWB XML is missing a view.
     * @throws IOException in case of I/O errors
     */
    public boolean updateDefaultView(Path twbXml, String newViewName) throws IOException {
        try {
            Document doc = SafeXml.parseFile(twbXml);
            // The file is rewritten only when some view's default status flipped; otherwise the
            // disk copy is left as is.
            if (!new Updater(doc, newViewName).update()) {
                return false;
            }

            SafeXml.writeFile(twbXml, doc);
            return true;
        } catch (SAXException e) {
            throw BroadcastServiceException.newInternalException(
                "Failed to parse XML.", -795153921, e);
        } catch (TransformerException e) {
            throw BroadcastServiceException.newInternalException(
                "Failed to write XML.", 1187596008, e);
        }
    }

    /**
     * Modifies a {@link Document} representing a TWB XML file such that the given view is the
     * default.
     */
    private static class Updater {
        private final Document m_doc;
        private final String m_newViewName;
        /**
         * Set once any view matches; an Updater is meant for a single update() call.
         */
        private boolean m_newViewNameFound;

        Updater(Document doc, String newViewName) {
            m_doc = doc;
            m_newViewName = newViewName;
        }

        /**
         * True if a change was made and {@code m_doc} must be written to disk.
         *
         * @return True if a change was made and {@code m_doc} must be written to disk.
         */
        boolean update() {
            // Matches window elements at any depth, in document order. Only attributes are edited,
            // so the list's length stays fixed while looping.
            final NodeList views = m_doc.getElementsByTagName(ELEMENT_VIEW);
            boolean wasUpdated = false;
            final int size = views.getLength();
            for (int i = 0; i < size; i++) {
                final Node element = views.item(i);
                if (element instanceof Element) {
                    final boolean wasNewlyUpdated = updateView((Element) element);
                    // updateView runs before the OR, so every view is normalized even after an
                    // earlier change was found.
                    wasUpdated = wasUpdated || wasNewlyUpdated;
                }
            }

            // Checked only after every view was edited in memory. The exception escapes before
            // writeFile, so the file on disk is untouched.
            if (!m_newViewNameFound) {
                throw new BroadcastServiceException("Cannot find a view named '" + m_newViewName + "'", 893381106);
            }
            return wasUpdated;
        }

        /**
         * Turns the given view into the default and sets all others to non-default.
         *
         * @param view The view to possibly change.
         * @return True if the update changed this view's default.
         */
        private boolean updateView(final Element view) {
            // Exact, case-sensitive match. Several views with the same name would all become
            // default.
            final boolean isCorrectDefault = m_newViewName.equals(view.getAttribute(ATTR_VIEW_NAME));
            // DOM returns an empty string for a missing attribute, so a view without it counts as
            // non-default. "TRUE" and "1" both count as default.
            final boolean isDefault = TRUTHINESS.contains(view.getAttribute(ATTR_VIEW_DEFAULT).toLowerCase());

            if (isCorrectDefault) {
                m_newViewNameFound = true;
                // An existing truthy value such as "1" is rewritten to "true" but is not reported
                // as a change.
                view.setAttribute(ATTR_VIEW_DEFAULT, "true");
            } else {
                view.removeAttribute(ATTR_VIEW_DEFAULT);
            }

            // Reports only a flip of default status. For example, the target view already at "1"
            // gives false, and another view at "true" gives true.
            return isCorrectDefault != isDefault;
        }
    }
}
