/*
 * Maps each export type to the media type returned for it, and turns raw request strings into
 * page-size, orientation and data-export enums. Every member is static. The three viz defaults
 * below are read by the short RestApiPdfProperties constructor, which gives 800 by 600 at ratio
 * 1.0 when a PDF is built without explicit dimensions.
 */
package com.elverel.api.rest.vizexport.util;

import com.elverel.api.rest.util.RestApiDataExportProperties;
import com.elverel.api.rest.util.WrappedMediaTypeEnum;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;

public class ExportTypeExtensionsHelper {

    protected static final int DEFAULT_VIZ_HEIGHT = 800;
	protected static final int DEFAULT_VIZ_WIDTH = 600;
	protected static final float DEFAULT_VIZ_STANDARD_PIXEL_RATIO = 1.0f;
	
	/**
	 * DEFAULT is a separate constant but prints as IMAGE. The content-type lookups treat it
	 * exactly like IMAGE and return PNG for both.
	 */
	public enum RestApiExportType {
        PDF("PDF"),
        POWERPOINT("POWERPOINT"),
        IMAGE("IMAGE"),
        DATA("DATA"),
        EXCEL("EXCEL"),
        DEFAULT("IMAGE"); // default view export is image

        private final String m_type;

        RestApiExportType(String type) {
            m_type = type;
        }

        @Override
        public String toString() {
            return m_type;
        }
    }
    
	/**
	 * Types without a case (IMAGE and DEFAULT) reach the PNG return below. A null type makes the
	 * enum switch throw NullPointerException.
	 */
	public static String getContentType(RestApiExportType type) {
        switch (type) {
            case PDF:
                return WrappedMediaTypeEnum.WRAPPED_APPLICATION_PDF.getStringValue();
            case POWERPOINT:
                return WrappedMediaTypeEnum.WRAPPED_APPLICATION_POWERPOINT.getStringValue();
            case DATA:
                return WrappedMediaTypeEnum.WRAPPED_TEXT_CSV.getStringValue();
            case EXCEL:
                return WrappedMediaTypeEnum.WRAPPED_APPLICATION_EXCEL.getStringValue();
        }

        // default return image
        return WrappedMediaTypeEnum.WRAPPED_IMAGE_PNG.getStringValue();
    }

    /**
     * Every format value gives CSV. Only a null format fails, with the NullPointerException of an
     * enum switch.
     */
    public static String getContentType(RestApiDataExportProperties.RestApiDataExportFormat format) {
        switch (format) {
            // csv is the only format
            default:
                return WrappedMediaTypeEnum.WRAPPED_TEXT_CSV.getStringValue();
        }

    }
    
    /**
     * Same mapping as the string form of getContentType, but returns the enum itself, so both
     * switches must change together when a type is added.
     */
    public static WrappedMediaTypeEnum getWrappedMediaType(RestApiExportType type) {

        switch (type) {
            case PDF:
                return WrappedMediaTypeEnum.WRAPPED_APPLICATION_PDF;
            case POWERPOINT:
                return WrappedMediaTypeEnum.WRAPPED_APPLICATION_POWERPOINT;
            case DATA:
                return WrappedMediaTypeEnum.WRAPPED_TEXT_CSV;
            case EXCEL:
                return WrappedMediaTypeEnum.WRAPPED_APPLICATION_EXCEL;
        }
        return WrappedMediaTypeEnum.WRAPPED_IMAGE_PNG;
    }
    
    /**
     * Input is upper-cased before lookup, so lower- or mixed-case input resolves like upper case.
     * A null string throws NullPointerException from toUpperCase.
     */
    public static PageSizeOption getPdfPageSizeEnum(String fileSize) {
        return PageSizeOption.fromString(fileSize.toUpperCase());
    }

    public static PageOrientation getPdfPageOrientation(String orientationParam) {
        return PageOrientation.fromString(orientationParam.toUpperCase());
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for a name that matches no constant after
     * upper-casing.
     */
    public static RestApiDataExportProperties.RestApiDataExportType getDataTypeEnum(String dataTypeExport) {
        return RestApiDataExportProperties.RestApiDataExportType.valueOf(dataTypeExport.toUpperCase());
    }

    public static RestApiDataExportProperties.RestApiDataExportFormat getDataFormatEnum(String dataTypeFormat) {
        return RestApiDataExportProperties.RestApiDataExportFormat.valueOf(dataTypeFormat.toUpperCase());
    }
}
