package com.vallalor.loom.doc.fileformat.v2021_1_1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.PathBasedOutputNode;

/**
 * An output node that writes a sheet of an Excel workbook.
 */
public class WriteToExcel extends PathBasedOutputNode {

    public WriteToExcel(ObjectNode json) {
        super(json);
    }
}
