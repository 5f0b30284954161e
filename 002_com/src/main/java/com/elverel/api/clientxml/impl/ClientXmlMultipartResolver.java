/*
 * Resolves multipart HTTP requests by delegating to Spring's CommonsMultipartResolver, after
 * wrapping each request so that its body is read through a stream that repairs boundary lines. The
 * wrapper takes the boundary from the Content-Type header. When it finds one, it hands out a
 * BoundaryRepairingInputStream that inserts a CR/LF before boundary markers that lack one, so the
 * parser can split the parts. With no boundary the original stream is used. Cleanup and the
 * servlet context are passed straight to the delegate.
 */
package com.elverel.api.clientxml.impl;

import com.elverel.api.clientxml.util.StreamBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

public class ClientXmlMultipartResolver implements MultipartResolver, ServletContextAware {
    private CommonsMultipartResolver m_commonsMultipartResolver;

    private Pattern m_boundaryPattern;

    private Logger m_logger = LoggerFactory.getLogger(ClientXmlMultipartResolver.class);

    public ClientXmlMultipartResolver() {
        m_commonsMultipartResolver = new CommonsMultipartResolver();
        // Captures the boundary parameter value, dropping optional surrounding quotes and stopping
        // at a semicolon; for example, boundary="abc"; charset=x yields abc.
        m_boundaryPattern = Pattern.compile("boundary=\"?([^;\"]*)\"?");
    }

    @Override
    public boolean isMultipart(HttpServletRequest httpServletRequest) {
        String contentType = httpServletRequest.getContentType();
        // The media type is compared in lower case, so "Multipart/Form-Data" also counts; a
        // request with no Content-Type is not multipart.
        return contentType != null && contentType.toLowerCase().startsWith("multipart/");
    }

    @Override
    public MultipartHttpServletRequest resolveMultipart(HttpServletRequest httpServletRequest) {
        HttpServletRequest wrappedServletRequest = new BoundaryRepairingHttpServletRequestWrapper(httpServletRequest);
        return m_commonsMultipartResolver.resolveMultipart(wrappedServletRequest);
    }

    @Override
    public void cleanupMultipart(MultipartHttpServletRequest multipartHttpServletRequest) {
        m_commonsMultipartResolver.cleanupMultipart(multipartHttpServletRequest);
    }

    @Override
    public void setServletContext(ServletContext servletContext) {
        m_commonsMultipartResolver.setServletContext(servletContext);
    }

    /**
     * A non-static inner class, so it uses the outer resolver's boundary pattern and logger.
     */
    class BoundaryRepairingHttpServletRequestWrapper extends HttpServletRequestWrapper {
        public BoundaryRepairingHttpServletRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            byte[] boundary = getBoundary(getRequest());

            if (boundary != null && m_logger.isDebugEnabled()) {
                m_logger.debug("Multipart boundary is " + new String(boundary, StandardCharsets.ISO_8859_1));
            }

            if (boundary == null) {
                // Cannot recover from a missing boundary. Just return the regular input stream.
                m_logger.warn("Multipart boundary cannot be determined. Falling back to original input stream.");
                return getRequest().getInputStream();
            }

            m_logger.debug("Wrapping input stream in BoundaryRepairingInputStream.");
            // Each call builds a new repairing stream with its own buffer over the request's
            // underlying input stream.
            return new BoundaryRepairingInputStream(getRequest().getInputStream(), boundary);
        }

        @Override
        public int getContentLength() {
            // Repairs may change the body length, so it is reported as unknown.
            return -1;
        }

        /**
         * For example, the header multipart/form-data; boundary=abc gives the ISO-8859-1 bytes of
         * "--abc"; the result is null when the header is missing or has no boundary parameter.
         */
        private byte[] getBoundary(ServletRequest request) {
            byte[] boundary = null;
            String contentType = request.getContentType();
            if (contentType != null) {
                Matcher boundaryMatcher = m_boundaryPattern.matcher(contentType);
                if (boundaryMatcher.find()) {
                    // Multipart boundaries are always prefixed by two hyphens.
                    String boundaryString = "--" + boundaryMatcher.group(1).trim();
                    boundary = boundaryString.getBytes(StandardCharsets.ISO_8859_1);
                }
            }
            return boundary;
        }
    }

    /**
     * Only the three-argument read is supported; every other read, skip, available, mark, readLine
     * and non-blocking method throws UnsupportedOperationException, and close closes the wrapped
     * stream.
     */
    static class BoundaryRepairingInputStream extends ServletInputStream {
        /**
         * CR and LF, the line ending expected just before each boundary marker.
         */
        private final static byte[] CRLF = {(byte)0x0D, (byte)0x0A};

        private InputStream m_stream;
        private byte[] m_boundary;
        private StreamBuffer m_streamBuffer;
        private Logger m_logger = LoggerFactory.getLogger(ClientXmlMultipartResolver.class);

        public BoundaryRepairingInputStream(InputStream stream, byte[] boundary) {
            m_stream = stream;
            m_boundary = boundary;
        }

        @Override
        public int read() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public int read(byte[] bytes) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public int read(byte[] outputBuffer, int outputBufferOffset, int bytesRequested) throws IOException
        {
            // Since a boundary can only exist fully inside the buffer, the maximum number of bytes that will
            // be requested in the buffer is the number of bytes requested, plus the length of the boundary.
            // A boundary will always be prefixed with either an existing CR/LF pair, or a single CR/LF can be
            // inserted.
            int bytesRequiredInBuffer = bytesRequested + m_boundary.length + 2;

            // For example, a request for 8192 bytes with boundary "--abc" (5 bytes) gives 8199.
            // The buffer is created on the first call and reused, so bytes not yet returned carry
            // over to the next call.
            if (m_streamBuffer == null) {
                m_streamBuffer = new StreamBuffer(bytesRequiredInBuffer);
            }

            // Fill buffer with required bytes from the input stream
            int bytesToFill = bytesRequiredInBuffer - m_streamBuffer.size();
            if (bytesToFill > 0) {
                // Tops the buffer up toward the required size, so that a boundary starting inside
                // the requested range lies wholly in the buffer and can be found.
                m_streamBuffer.fillFromStream(m_stream, bytesToFill);
            }

            // An empty buffer after filling means the wrapped stream is exhausted, which is
            // reported as -1.
            if (m_streamBuffer.size() == 0) {
                return -1;
            }

            int bytesRead;
            int bytesReadFromBuffer;
            // Each pass hands out bytes at most up to the end of the next boundary, so every
            // boundary is checked for its CR/LF before later bytes are searched. The loop stops
            // when the request is met or the buffer runs dry, without refilling, so fewer bytes
            // than requested can be returned.
            for (bytesRead = 0; bytesRead < bytesRequested && m_streamBuffer.size() > 0; bytesRead += bytesReadFromBuffer) {
                // NOTE: Ignore any boundary that is found in the first two characters of the buffer - we do
                // not want to be reading the prefixed CRLF of the current boundary.
                int boundaryPos = -1;
                if (m_streamBuffer.size() > 2) {
                    // Searching from index 2 keeps a boundary at the very front, whose CR/LF the
                    // previous read already returned, from being repaired a second time.
                    boundaryPos = m_streamBuffer.indexOf(m_boundary, 2);
                }

                // For example, with buffer "data--abc" and boundary "--abc", the boundary is found
                // at 4; bytes 2 and 3 are "ta", not CR/LF, so CR/LF is inserted, giving
                // "data\r\n--abc" with the boundary now at 6.
                if (boundaryPos != -1 && !m_streamBuffer.matchAt(CRLF, boundaryPos - 2)) {
                    m_logger.debug("Malformed boundary detected; inserting CRLF.");
                    // There is a boundary marker, but there are no preceding CR/LF bytes. Insert it so that
                    // the boundary marker can be found in further reads.
                    m_streamBuffer.insert(CRLF, boundaryPos);
                    boundaryPos += 2;
                }

                int bytesToReadFromBuffer;
                if (boundaryPos == -1) {
                    bytesToReadFromBuffer = bytesRequested - bytesRead;
                } else {
                    // Continuing the example, at most 6 + 5 = 11 bytes are taken, ending right
                    // after the boundary, so the next pass searches only what follows it.
                    bytesToReadFromBuffer = Math.min(bytesRequested - bytesRead, boundaryPos + m_boundary.length);
                }

                // The count actually read advances both the output offset and, through the loop
                // update, bytesRead.
                bytesReadFromBuffer = m_streamBuffer.read(outputBuffer, outputBufferOffset, bytesToReadFromBuffer);
                outputBufferOffset += bytesReadFromBuffer;
            }

            return bytesRead;
        }

        @Override
        public long skip(long count) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public int available() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close() throws IOException {
            m_stream.close();
        }

        @Override
        public synchronized void mark(int readLimit) {
            throw new UnsupportedOperationException();
        }

        @Override
        public synchronized void reset() throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean markSupported() {
            throw new UnsupportedOperationException();
        }

        @Override
        public int readLine(byte[] bytes, int offset, int length) throws IOException {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isFinished() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isReady() {
            throw new UnsupportedOperationException();
        }
    }
}
