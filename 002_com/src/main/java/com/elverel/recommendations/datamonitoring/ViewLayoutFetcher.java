package com.elverel.recommendations.datamonitoring;

import com.elverel.recommendations.datamonitoring.entities.Shelves;
import com.elverel.recommendations.datamonitoring.interfaces.IDataMonitoringVQLSession;
import com.elverel.recommendations.datamonitoring.interfaces.IViewLayout;
import com.elverel.recommendations.datamonitoring.interfaces.IViewLayoutFetcher;
import com.elverel.recommendations.exceptions.MalformedDataException;

import org.springframework.stereotype.Component;

/**
 * Fetches the layout of a view (its shelves) from the VQL session the view is opened on.
 */
@Component
public class ViewLayoutFetcher implements IViewLayoutFetcher {

    /**
     * The shelves are requested by the worksheet UUID in string form, as the marks data is; shelves
     * that do not parse are reported as MalformedDataException.
     */
    @Override
    public IViewLayout getViewLayout(ViewIdentifier viewIdentifier, IDataMonitoringVQLSession vqlSession) throws MalformedDataException {
        final String encodedFields = DataMonitoringVQLSession.getSession(vqlSession).getViewShelves(viewIdentifier.getWorksheetId().toString());
        new Shelves(encodedFields);
        return new ViewLayout(viewIdentifier, encodedFields);
    }

    /** The layout of a view: its identifier and its shelves as VQL encoded them. */
    static class ViewLayout implements IViewLayout {
        private final ViewIdentifier m_viewIdentifier;
        private final String m_encodedFields;

        ViewLayout(ViewIdentifier viewIdentifier, String encodedFields) {
            m_viewIdentifier = viewIdentifier;
            m_encodedFields = encodedFields;
        }

        @Override
        public ViewIdentifier getViewIdentifier() {
            return m_viewIdentifier;
        }

        @Override
        public String getEncodedFields() {
            return m_encodedFields;
        }
    }
}
