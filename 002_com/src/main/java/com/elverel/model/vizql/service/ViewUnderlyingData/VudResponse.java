/*
 * Holds the result of a view-data request. The CSV path fills only csvFile and filename. The other
 * fields, together with the nested header, row and cell DTOs, describe a table laid out as column
 * headers and rows of typed display cells.
 */
package com.elverel.model.vizql.service.ViewUnderlyingData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VudResponse
{
    // HTML page specific parameters
    public boolean nohide;
    public boolean showall;
    /**
     * Each row holds its cells in the same order as serverTableColumnHeaderDtos lists the columns.
     */
    public List<ServerTableRowDto> serverTableRowDtos;
    public List<ServerTableColumnHeaderDto> serverTableColumnHeaderDtos;
    public long actualSize;
    public int colSize;
    public int numTuples;

    // JSON html parameters
    public String title;

    // JSON csv parameters
    /**
     * The exported csv file.
     */
    public File csvFile;
    
    /**
     * The filename we want this file to be saved as.
     */
    public String filename;


    public static class ServerTableColumnHeaderDto {
        private String m_klass;
        private String m_caption;

        public ServerTableColumnHeaderDto(String klass, String caption) {
            m_klass = klass;
            m_caption = caption;
        }

        public String getKlass() {
            return m_klass;
        }

        public String getCaption() {
            return m_caption;
        }

        public void setKlass(String klass) {
            m_klass = klass;
        }

        public void setCaption(String caption) {
            m_caption = caption;
        }
    }

    public static class ServerTableRowDto {
        private String m_alt;
        private List<ServerTableRowDataDto> m_serverTableRowDataDtos;

        /**
         * A new row starts with an empty, mutable cell list that addServerTableRowDataDto appends
         * to.
         */
        public ServerTableRowDto(String isAlt) {
            m_alt = isAlt;
            m_serverTableRowDataDtos = new ArrayList<ServerTableRowDataDto>();
        }

        /**
         * Returns this row, so several cells can be added in one chained expression.
         */
        public ServerTableRowDto addServerTableRowDataDto(ServerTableRowDataDto data) {
            m_serverTableRowDataDtos.add(data);
            return this;
        }

        public String getAlt() {
            return m_alt;
        }

        public List<ServerTableRowDataDto> getServerTableRowDataDtos() {
            return m_serverTableRowDataDtos;
        }

        public void setAlt(String alt) {
            m_alt = alt;
        }

        /**
         * The given list replaces the current one rather than being copied, so later adds go into
         * the caller's list.
         */
        public void setDatum(List<ServerTableRowDataDto> datum) {
            m_serverTableRowDataDtos = datum;
        }

    }

    public static class ServerTableRowDataDto {
        private String m_type;
        private String m_display;

        public ServerTableRowDataDto(String type, String display) {
            m_type = type;
            m_display = display;
        }

        public String getType() {
            return m_type;
        }

        public String getDisplay() {
            return m_display;
        }

        public void setType(String type) {
            m_type = type;
        }

        public void setDisplay(String display) {
            m_display = display;
        }
    }
}
