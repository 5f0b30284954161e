/*
 * Converts REST API payloads between Java objects and XML for Spring MVC, using one JAXB context
 * built for the view-model package. Reading decodes the body, feeds it through a SAX reader and a
 * namespace-stripping filter into the unmarshaller's handler, then returns the unmarshalled
 * object. Writing takes the TsResponse and API version from the IRestApiResponse wrapper and
 * marshals the response through a writer that applies that version's namespace and schema
 * location. Unlike the JSON converter, canRead and canWrite do not consult the media type.
 */
package com.elverel.api.rest.util;

import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.contenttype.NamespaceAwareXMLStreamWriter;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.utils.xml.SafeXmlParser;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.helpers.DefaultValidationEventHandler;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConversionException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.stereotype.Component;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;

@Component
public class RestApiMessageConverter extends AbstractHttpMessageConverter<Object> {
    /**
     * JAXBContext is thread-safe and costly to build, so it is created once; marshallers and
     * unmarshallers are not thread-safe, so each call creates its own.
     */
    private final JAXBContext m_jaxbContext;
    /**
     * Shared by every unmarshaller; it aborts unmarshalling on the first error or fatal error and
     * lets warnings pass.
     */
    private final DefaultValidationEventHandler m_validationEventHandler = new DefaultValidationEventHandler();

    public RestApiMessageConverter() throws Exception {
        super(Charset.forName("UTF-8"), MediaType.APPLICATION_XML, MediaType.TEXT_XML);

        // Fails at construction, and so at bean creation, if JAXB finds no ObjectFactory or
        // jaxb.index in that package.
        m_jaxbContext = JAXBContext.newInstance("com.elverel.api.rest.viewmodels");
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return (clazz == TsRequest.class || IRestApiResponse.class.isAssignableFrom(clazz));
    }

    // This is used by Spring to determine if it should call to use this converter.
    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return (clazz == TsRequest.class);
    }

    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return IRestApiResponse.class.isAssignableFrom(clazz);
    }

    @Override
    protected Object readInternal(Class<? extends Object> clazz, HttpInputMessage inputMessage) {
        try {
            Unmarshaller unmarshaller = m_jaxbContext.createUnmarshaller();

            // The request content is parsed through an XMLReader with a namespace
            // filter, so namespaces are stripped before they reach the unmarshaller.
            unmarshaller.setEventHandler(m_validationEventHandler);

            UnmarshallerHandler handler = unmarshaller.getUnmarshallerHandler();
            XMLFilter filter = createXMLFilter(handler);

            InputSource source = getInputSource(inputMessage);
            // parse() drives the reader; its events pass through the filter into the handler, so
            // the result exists only after this returns.
            filter.parse(source);

            // getResult() holds the root object built from the parsed events; clazz.cast throws
            // ClassCastException if that root is not of the requested class.
            return clazz.cast(handler.getResult());
        } catch (JAXBException | IOException | SAXException | ParserConfigurationException ex) {
            throw new HttpMessageConversionException("Deserialization problem: " + ex.getMessage(),  ex);
        }
    }

    @Override
    protected void writeInternal(Object t, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        try {
            // Throwing JAXBException here routes a wrong type into the same catch, so it surfaces
            // as HttpMessageConversionException; a null t throws NullPointerException instead.
            if (!IRestApiResponse.class.isAssignableFrom(t.getClass())) {
                throw new JAXBException("The REST API message converter can only marshal an IRestApiResponse");
            }

            IRestApiResponse wrappedResponse = (IRestApiResponse)t;
            TsResponse response = wrappedResponse.getResponse();
            RestApiVersion apiVersion = wrappedResponse.getApiVersion();
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputMessage.getBody());

            // The wrapped writer writes the response in the namespace of the requested API version.
            NamespaceAwareXMLStreamWriter wrappedWriter = new NamespaceAwareXMLStreamWriter(writer, apiVersion.getNamespace());
            Marshaller marshaller = m_jaxbContext.createMarshaller();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // This standard JAXB property writes the version's xsi:schemaLocation on the root
            // element.
            marshaller.setProperty("jaxb.schemaLocation", apiVersion.getSchemaLocation());
            marshaller.marshal(response, wrappedWriter);
        } catch (JAXBException | XMLStreamException | FactoryConfigurationError ex) {
            throw new HttpMessageConversionException("Serialization problem: " + ex.getMessage(),  ex);
        }
    }

    /**
     * Giving the InputSource a character stream means the parser reads the already decoded
     * characters rather than decoding by the document's own encoding declaration.
     */
    private InputSource getInputSource(HttpInputMessage inputMessage) throws IOException {
        inputMessage.getHeaders().getContentType();
        return new InputSource(RestApiUtils.getDecodedRequestBody(inputMessage));
    }

    private StringReader getDecodedRequestBody(HttpInputMessage inputMessage) throws IOException {
        MediaType contentType = inputMessage.getHeaders().getContentType();
        String requestBody = IOUtils.toString(inputMessage.getBody(), "UTF-8");
        if (contentType != null && contentType.includes(MediaType.APPLICATION_FORM_URLENCODED)) {
            return new StringReader(URLDecoder.decode(requestBody, "UTF-8"));
        }
        return new StringReader(requestBody);
    }

    // The namespace filter strips namespaces from the document before it is
    // handed to the JAXB unmarshaller.
    private XMLFilter createXMLFilter(UnmarshallerHandler handler) throws SAXException, ParserConfigurationException {
        // The filter sits between reader and handler: its parent is the reader that does the
        // parsing and its content handler is the unmarshaller's, so both must be set before
        // parse() is called.
        XMLFilter filter = new NamespaceFilter();
        XMLReader reader = SafeXmlParser.getXMLReader();
        filter.setParent(reader);
        filter.setContentHandler(handler);
        return filter;
    }
}
