package com.elverel.api.shared.utils;

import com.elverel.domain.FileData;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

/**
 * Helper class to perform common file related operations
 */
public class FileInteractions {
    /**
     * Compared byte for byte with the first five bytes of the file, so the match is
     * case-sensitive.
     */
    private static byte[] s_xmlFileSignature = "<?xml".getBytes();

    /**
     * Checks if a given file is an XML file. This is done by checking if it starts with the xml tag
     * @param file File data to be checked
     * @return True if the file starts with the xml tag, else false
     * @throws IOException
     */
    public boolean isXMLFile(FileData file) throws IOException {
        // The first 5 bytes of an XML file should be the xml tag
        byte[] header = new byte[5];
        try (final FileInputStream inputStream = FileUtils.openInputStream(file.getFile())) {
            // A file shorter than five bytes leaves zeros at the end of the header, so it never
            // matches. A leading byte-order mark or whitespace also prevents a match.
            inputStream.read(header);
        }
        return Arrays.equals(header, s_xmlFileSignature);
    }
}
