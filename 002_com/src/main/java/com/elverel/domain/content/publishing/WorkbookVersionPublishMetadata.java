/*
 * Wraps the list of sheets published in a workbook version, serialized by Jackson under
 * publishedSheetMetadatas, and answers whether a sheet name is among them.
 */
package com.elverel.domain.content.publishing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Domain level object containing metadata information about a workbook version.
 */
public class WorkbookVersionPublishMetadata
{
    private static final String PUBLISHED_SHEET_METADATAS = "publishedSheetMetadatas";

    @JsonProperty(PUBLISHED_SHEET_METADATAS)
    private final List<SheetMetadata> m_publishedSheetMetadatas;

    @JsonCreator
    public WorkbookVersionPublishMetadata(@JsonProperty(PUBLISHED_SHEET_METADATAS) final List<SheetMetadata> publishedSheetMetadatas) {
        m_publishedSheetMetadatas = publishedSheetMetadatas;
    }

    public List<SheetMetadata> getPublishedSheetMetadatas() {
        return m_publishedSheetMetadatas;
    }

    public boolean isUnpublished(final String sheetName) {
        return !isPublished(sheetName);
    }

    /**
     * Matches by name only and builds a new set of names on each call. An empty list makes every
     * name unpublished, and a null list throws NullPointerException. With sheets A and B,
     * isUnpublished("C") is true and isUnpublished("A") is false.
     */
    private boolean isPublished(final String sheetName) {
        return m_publishedSheetMetadatas.stream().map(SheetMetadata::getSheetName).collect(Collectors.toSet()).contains(sheetName);
    }
}
