/*
 * Converts HTTP request and response bodies to and from the JAXB view models of the clientxml
 * viewmodels package. One JAXBContext, built in the constructor, is shared by every call, and each
 * read or write creates its own unmarshaller or marshaller from it. Reading buffers the body,
 * trims surrounding whitespace and parses it through a SAX reader from SafeXmlParser. Writing
 * emits indented XML with the xsi prefix fixed for the schema-instance namespace. JAXB failures in
 * either direction surface as HttpMessageConversionException.
 */
package com.elverel.api.clientxml;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;
import com.elverel.utils.xml.SafeXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.sax.SAXSource;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * REST Client message converter.
 */
public class ClientXMLMessageConverter extends AbstractHttpMessageConverter<Object> {

    /**
     * Built once and reused across requests, since JAXBContext is thread-safe, unlike the
     * marshallers it creates.
     */
    private final JAXBContext m_jaxbContext;


    public ClientXMLMessageConverter() throws Exception {
        // The base class uses the first type, application/xml with UTF-8, as the default
        // Content-Type when a write names none; octet-stream bodies are accepted as well.
        super(new MediaType("application", "xml", Charset.forName("UTF-8")), MediaType.APPLICATION_OCTET_STREAM);
        // Construction fails with JAXBException if the package yields no JAXB bindings, such as an
        // ObjectFactory or jaxb.index.
        m_jaxbContext = JAXBContext.newInstance( "com.elverel.api.clientxml.viewmodels" );
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.http.converter.AbstractHttpMessageConverter#supports(
     * java.lang.Class)
     */
    @Override
    protected boolean supports( Class<?> clazz ) {
        // Matches JAXBElement itself or a class whose direct superclass is the raw JAXBElement; a
        // subclass of JAXBElement<T> has a parameterized generic superclass and does not match.
        return JAXBElement.class == clazz.getGenericSuperclass() || clazz == JAXBElement.class;
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.http.converter.AbstractHttpMessageConverter#canRead(
     * java.lang.Class, org.springframework.http.MediaType)
     */
    @Override
    public boolean canRead( Class<?> clazz, MediaType mediaType ) {
        return super.canRead( clazz, mediaType );
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.http.converter.AbstractHttpMessageConverter#canWrite
     * (java.lang.Class, org.springframework.http.MediaType)
     */
    @Override
    public boolean canWrite( Class<?> clazz, MediaType mediaType ) {
        // Writing is narrower than reading: the class must be exactly JAXBElement, and the media
        // type must be a supported one or absent.
        return clazz == JAXBElement.class && canWrite( mediaType );
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.http.converter.AbstractHttpMessageConverter#readInternal
     * (java.lang.Class, org.springframework.http.HttpInputMessage)
     */
    @Override
    protected Object readInternal( Class<? extends Object> clazz, HttpInputMessage inputMessage )
                                                                                                 throws IOException,
                                                                                                 HttpMessageNotReadableException {
        try {
            Unmarshaller unmarshaller = m_jaxbContext.createUnmarshaller();
            InputStream inputStream = inputMessage.getBody();

            // The whole body is buffered as a UTF-8 string, whatever charset the request declares,
            // so that it can be trimmed.
            StringWriter writer = new StringWriter();
            IOUtils.copy( inputStream, writer, "UTF-8" );
            String inputString = writer.toString();

            // Trimming drops whitespace before the XML declaration, which a parser would otherwise
            // reject; a body that begins with a newline is one example.
            String trimmedInputString = inputString.trim();
            InputStream trimmedInputStream = IOUtils.toInputStream( trimmedInputString, "UTF-8" );

            XMLReader reader = SafeXmlParser.getXMLReader();
            InputSource inputSource = new InputSource( trimmedInputStream );
            SAXSource saxSource = new SAXSource( reader, inputSource );

            return unmarshaller.unmarshal( saxSource );
        }
        catch ( JAXBException ex ) {
            // Only JAXB errors are wrapped here; an IOException from reading the body propagates
            // unchanged.
            throw new HttpMessageConversionException( "De-serialization problem: " + ex.getMessage(), ex );
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * org.springframework.http.converter.AbstractHttpMessageConverter#writeInternal
     * (java.lang.Object, org.springframework.http.HttpOutputMessage)
     */
    @Override
    protected void writeInternal( Object t, HttpOutputMessage outputMessage ) throws IOException,
                                                                             HttpMessageNotWritableException {
        try {
            // A fresh marshaller is created for each write because Marshaller instances are not
            // thread-safe.
            Marshaller marshaller = createMarshaller();
            // Uses the response Content-Type charset when one is set; otherwise the JAXB default
            // encoding, UTF-8, applies.
            setCharset( outputMessage.getHeaders().getContentType(), marshaller );
            marshaller.marshal( t, outputMessage.getBody() );
        }
        catch ( JAXBException ex ) {
            throw new HttpMessageConversionException( "Serialization problem: " + ex.getMessage(), ex );
        }
    }


    private Marshaller createMarshaller() throws JAXBException {
        Marshaller marshaller = m_jaxbContext.createMarshaller();
        marshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
        // This property name belongs to the JAXB reference implementation; another provider would
        // throw PropertyException, which is reported as a serialization problem.
        marshaller.setProperty( "com.sun.xml.bind.namespacePrefixMapper", new NamespaceMapper() );
        return marshaller;
    }


    private void setCharset( MediaType contentType, Marshaller marshaller ) throws PropertyException {
        if ( contentType != null && contentType.getCharset() != null ) {
            marshaller.setProperty( Marshaller.JAXB_ENCODING, contentType.getCharset().name() );
        }
    }

    private class NamespaceMapper extends NamespacePrefixMapper {

        static final String XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";


        /*
         * (non-Javadoc)
         * 
         * @see
         * com.sun.xml.bind.marshaller.NamespacePrefixMapper#getPreDeclaredNamespaceUris
         * ()
         */
        @Override
        public String[] getPreDeclaredNamespaceUris() {
            // Predeclaring the namespace puts its declaration on the root element rather than on
            // each element that uses it.
            return new String[] { XML_SCHEMA_INSTANCE };
        }


        /**
         * Force the "xsi" prefix for http://www.w3.org/2001/XMLSchema-instance.
         * 
         * {@inheritDoc}
         */
        @Override
        public String getPreferredPrefix( String namespaceUri, String suggestion, boolean requirePrefix ) {
            // Any other namespace keeps the prefix that JAXB suggested.
            if ( namespaceUri.equals( XML_SCHEMA_INSTANCE ) ) {
                return "xsi";
            }
            return suggestion;
        }
    }
}
