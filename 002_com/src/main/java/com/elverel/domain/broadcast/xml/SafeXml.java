package com.elverel.domain.broadcast.xml;

import com.elverel.utils.xml.SafeDocumentBuilderFactory;
import com.elverel.utils.xml.SafeTransformerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Static methods for securely parsing and writing XML files
 */
public class SafeXml {

   /**
    * Parse a file as XML following safe parsing recommendations
    * @param input file with XML data to parse
    * @return parsed XML DOM document object
    * @throws IOException on read error
    * @throws SAXException in parsing errors
    */
   public static Document parseFile(Path input) throws IOException, SAXException {
      try {
         DocumentBuilder builder = SafeDocumentBuilderFactory.newDocumentBuilder();
         // The stream closes once parse returns, since the DOM is already fully in memory.
         try (InputStream in = Files.newInputStream(input, StandardOpenOption.READ)) {
            return builder.parse(in);
         }
      } catch (ParserConfigurationException e) {
         // Builder setup failure is rethrown unchecked, so callers only handle read and parse
         // errors.
         throw new RuntimeException(e);
      }
   }

   /**
    * Write XML to a file
    * @param output file to write
    * @param document XML data to be written to disk
    * @throws IOException on file writing error
    * @throws TransformerException on transformation errors
    */
   public static void writeFile(Path output, Document document) throws IOException, TransformerException {
      Transformer transformer;
      try {
         transformer = SafeTransformerFactory.newSafeTransformer();
      } catch (TransformerConfigurationException e) {
         // Transformer setup failure is rethrown unchecked, like in parseFile.
         throw new RuntimeException(e);
      }
      // The output file must already exist: with options given explicitly, CREATE is not implied,
      // so a missing path throws NoSuchFileException. An existing file is truncated before
      // writing.
      try (OutputStream out = Files.newOutputStream(output, StandardOpenOption.TRUNCATE_EXISTING)) {
         transformer.transform(new DOMSource(document),
            new StreamResult(out));
      }
   }

   private SafeXml() {}

}
