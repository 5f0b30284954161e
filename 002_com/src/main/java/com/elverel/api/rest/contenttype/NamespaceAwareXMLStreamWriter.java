package com.elverel.api.rest.contenttype;

import com.elverel.api.rest.viewmodels.TsResponse;

import java.util.HashSet;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An XMLStreamWriter that adds the default namespace on the root element
 * and escapes illegal XML characters.
 */
public final class NamespaceAwareXMLStreamWriter
        implements XMLStreamWriter
{

    private final XMLStreamWriter m_writer;
    private final String m_defaultNamespace;
    // Replacement for characters that must not appear in the XML output
    private static final char SUBSTITUTE_CHAR = '\uFFFD';

    private static final HashSet< Character > ILLEGAL_CHARS;

    // Control characters that are replaced by SUBSTITUTE_CHAR on output.
    static {
        String escapeString =
                "\u0001\u0002\u0003\u0004\u0005\u0006\u0007"
                        + "\u0008\u000B\u000C\u000E\u000F\u0010\u0011\u0012\u0013\u0014"
                        + "\u0015\u0016\u0017\u0018\u0019\u001A\u001B\u001C\u001D"
                        + "\u001E\u001F\u007F\u0080\u0081\u0082\u0083\u0084"
                        + "\u0085\u0086\u0087\u0088\u0089\u008A\u008B\u008C\u008D"
                        + "\u008E\u008F\u0090\u0091\u0092\u0093\u0094\u0095"
                        + "\u0096\u0097\u0098\u0099\u009A\u009B\u009C\u009D"
                        + "\u009E\u009F";
        ILLEGAL_CHARS = new HashSet< Character >();
        for ( int i = 0; i < escapeString.length(); i++ ) {
            ILLEGAL_CHARS.add( escapeString.charAt( i ) );
        }
    }

    private boolean isIllegal( char c )
    {
        return ILLEGAL_CHARS.contains( c );
    }

    private String escapeCharacters( String str )
    {
        char[] chars = null;
        boolean replaced = false;
        for ( int i = 0; i < str.length(); i++ ) {
            if ( isIllegal( str.charAt( i ) ) ) {
                if ( !replaced ) {
                    chars = str.toCharArray();
                    replaced = true;
                }
                chars[ i ] = SUBSTITUTE_CHAR;
            }
        }

        return replaced ? new String( chars ) : str;
    }

    /**
     * Creates a new NamespaceAwareXMLStreamWriter instance.
     * @param writer XMLStreamWriter to write XML output
     * @param defaultNamespace default namespace to use
     */
    public NamespaceAwareXMLStreamWriter( XMLStreamWriter writer, String defaultNamespace)
    {
        m_writer             = writer;
        m_defaultNamespace   = defaultNamespace;
    }

    @Override
	public void close() throws XMLStreamException
    {
        m_writer.close();
    }

    @Override
	public void flush() throws XMLStreamException
    {
        m_writer.flush();
    }

    @Override
	public NamespaceContext getNamespaceContext()
    {
        return m_writer.getNamespaceContext();
    }

    @Override
	public String getPrefix( String uri ) throws XMLStreamException
    {
        return m_writer.getPrefix( uri );
    }

    @Override
	public Object getProperty( String name ) throws IllegalArgumentException
    {
        return m_writer.getProperty( name );
    }

    @Override
	public void setDefaultNamespace( String uri ) throws XMLStreamException
    {
        m_writer.setDefaultNamespace( uri );
    }

    @Override
	public void setNamespaceContext( NamespaceContext context ) throws XMLStreamException
    {
        m_writer.setNamespaceContext( context );
    }

    @Override
	public void setPrefix( String prefix, String uri ) throws XMLStreamException
    {
        m_writer.setPrefix( prefix, uri );
    }

    @Override
	public void writeAttribute( String localName, String value ) throws XMLStreamException
    {
        m_writer.writeAttribute( localName, escapeCharacters( value ) );
    }

    @Override
	public void writeAttribute( String namespaceURI, String localName, String value ) throws XMLStreamException
    {
        m_writer.writeAttribute( namespaceURI, localName, escapeCharacters( value ) );
    }

    @Override
	public void writeAttribute( String prefix, String namespaceURI, String localName, String value ) throws XMLStreamException
    {
        m_writer.writeAttribute( prefix, namespaceURI, localName, escapeCharacters( value ) );
    }

    @Override
	public void writeCData( String data ) throws XMLStreamException
    {
        m_writer.writeCData( escapeCharacters( data ) );
    }

    @Override
	public void writeCharacters( char[] text, int start, int len ) throws XMLStreamException
    {
        m_writer.writeCharacters( escapeCharacters( new String( text, start, len ) ) );
    }

    @Override
	public void writeCharacters( String text ) throws XMLStreamException
    {
        m_writer.writeCharacters( escapeCharacters( text ) );
    }

    @Override
	public void writeComment( String data ) throws XMLStreamException
    {
        m_writer.writeComment( escapeCharacters( data ) );
    }

    @Override
	public void writeDefaultNamespace( String namespaceURI ) throws XMLStreamException
    {
        //Use default namespace.
        m_writer.writeDefaultNamespace( m_defaultNamespace );
    }

    @Override
	public void writeDTD( String dtd ) throws XMLStreamException
    {
        m_writer.writeDTD( dtd );
    }

    @Override
	public void writeEmptyElement( String localName ) throws XMLStreamException
    {
        m_writer.writeEmptyElement( localName );
    }

    @Override
	public void writeEmptyElement( String namespaceURI, String localName ) throws XMLStreamException
    {
        m_writer.writeEmptyElement( namespaceURI, localName );
    }

    @Override
	public void writeEmptyElement( String prefix, String localName, String namespaceURI ) throws XMLStreamException
    {
        m_writer.writeEmptyElement( prefix, localName, namespaceURI );
    }

    @Override
	public void writeEndDocument() throws XMLStreamException
    {
        m_writer.writeEndDocument();
    }

    @Override
	public void writeEndElement() throws XMLStreamException
    {
        m_writer.writeEndElement();
    }

    @Override
	public void writeEntityRef( String name ) throws XMLStreamException
    {
        m_writer.writeEntityRef( name );
    }

    @Override
	public void writeNamespace( String prefix, String namespaceURI ) throws XMLStreamException
    {
        m_writer.writeNamespace( prefix, namespaceURI );
    }

    @Override
	public void writeProcessingInstruction( String target ) throws XMLStreamException
    {
        m_writer.writeProcessingInstruction( target );
    }

    @Override
	public void writeProcessingInstruction( String target, String data ) throws XMLStreamException
    {
        m_writer.writeProcessingInstruction( target, data );
    }

    @Override
	public void writeStartDocument() throws XMLStreamException
    {
        m_writer.writeStartDocument( );
    }

    @Override
	public void writeStartDocument( String version ) throws XMLStreamException
    {
        m_writer.writeStartDocument( version );
    }

    @Override
	public void writeStartDocument( String encoding, String version ) throws XMLStreamException
    {
        m_writer.writeStartDocument( encoding, version );
    }

    @Override
	public void writeStartElement( String localName ) throws XMLStreamException
    {
        m_writer.writeStartElement( localName );
    }

    @Override
	public void writeStartElement( String namespaceURI, String localName ) throws XMLStreamException
    {
        m_writer.writeStartElement( namespaceURI, localName );
    }

    @Override
	public void writeStartElement( String prefix, String localName, String namespaceURI ) throws XMLStreamException
    {
        m_writer.writeStartElement( prefix, localName, namespaceURI );
        XmlRootElement xrsAnnotation = TsResponse.class.getAnnotation( XmlRootElement.class );
        if ( localName.equals( xrsAnnotation.name() ) ) {
            m_writer.writeNamespace( "", m_defaultNamespace );
        }

    }

}
