package com.elverel.domain.publishing.bundles.transformation;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class WorkbookZipUtilFactory {
    /** Factory method to get the zip util class for the workbook type
     *
     * @param workbook either twb or twbx workbook
     * @return zip util based on the workbook file extension
     */
    static WorkbookZipUtils create(final File workbook) {
        // Chosen by case-sensitive file-name suffix only, so ".TWBX" is rejected. The constructor
        // then checks that the file exists.
        if(workbook.getName().endsWith(".twb")) {
            return new TwbZipUtils(workbook);
        } else if(workbook.getName().endsWith(".twbx")) {
            return new TwbxZipUtils(workbook);
        } else {
            throw new RuntimeException("Workbook is not a .twb or .twbx file");
        }
    }
}
