/*
 * Wraps a WorkbookTemplate and exposes its fields through getters that read straight from the
 * template on each call, so nothing is cached. The connection type and the preview thumbnails are
 * wrapped in the nested view models, which delegate to the template's own objects in the same way.
 * Those wrappers are built fresh every time their getter runs.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.dashboard.starters.WorkbookTemplate;

import java.util.List;
import java.util.stream.Collectors;

/**
 * View model for a workbook template
 */
public class WorkbookTemplateViewModel {

    

    /**
     * Shows only a preview thumbnail's URL and description, read from the wrapped thumbnail on
     * each call.
     */
    public static class ThumbnailViewModel {
        private WorkbookTemplate.Thumbnail m_thumbnail;

        public ThumbnailViewModel(WorkbookTemplate.Thumbnail thumbnail) {
            m_thumbnail = thumbnail;
        }

        public String getThumbnailUrl() {
            return m_thumbnail.getThumbnailUrl();
        }

        public String getDescription() {
            return m_thumbnail.getDescription();
        }
    }

    /**
     * Shows only a connection type's internal name and display name, taken from the wrapped
     * template connection type.
     */
    public static class ConnectionTypeViewModel {

        private WorkbookTemplate.ConnectionType m_connectionType;

        public ConnectionTypeViewModel(WorkbookTemplate.ConnectionType connectionType) {
            m_connectionType = connectionType;
        }

        public String getInternalName() {
            return m_connectionType.getInternalName();
        }

        public String getDisplayName() {
            return m_connectionType.getDisplayName();
        }

    }

    private WorkbookTemplate m_template;

    public WorkbookTemplateViewModel(WorkbookTemplate template) {
        m_template = template;
    }

    public String getId() {
        return m_template.getId();
    }

    public String getName() {
        return m_template.getName();
    }

    public String getDescription() {
        return m_template.getDescription();
    }

    public String getThumbnailUrl() {
        return m_template.getThumbnailUrl();
    }

    public ConnectionTypeViewModel getConnectionType() {
        // Builds a new wrapper on each call; a null connection type is accepted here and fails
        // only when one of its name getters is called.
        return new ConnectionTypeViewModel(m_template.getConnectionType());
    }

    public List<ThumbnailViewModel> getPreview() {
        // Keeps the preview order, wrapping each thumbnail in a new ThumbnailViewModel inside a
        // newly collected list.
        return m_template.getPreviewThumbnails().stream().map(t -> new ThumbnailViewModel(t)).collect(Collectors.toList());
    }

    public String getEmbeddedViz() {
        return m_template.getEmbeddedViz();
    }

    public List<String> getDeviceLayouts() {
        return m_template.getDeviceLayouts();
    }

}
