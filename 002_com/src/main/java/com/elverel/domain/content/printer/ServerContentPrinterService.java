package com.elverel.domain.content.printer;

import com.google.common.collect.ImmutableList;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Service which handles printing for the requested content type.
 */
@Component
@SuppressWarnings({"checkstyle:HiddenField"})
class ServerContentPrinterService implements IServerContentPrinterService {
    private final Logger m_logger = LoggerFactory.getLogger(ServerContentPrinterService.class);
    private final Map<String, IContentTypePrinter> m_contentTypePrinterMap;

    /**
     * We'll find all implementations of IContentTypePrinter, and create map from their
     * content type to each implementation. Later, at print time, this map will be used to
     * quickly find the correct printer to use for the requested type.
     * @param contentTypePrinters Injected list of all implementations of the IContentTypePrinter interface
     */
    @Autowired
    public ServerContentPrinterService(List<IContentTypePrinter> contentTypePrinters) {
        // Collectors.toMap throws IllegalStateException if two printers report the same content
        // type, so each type must be unique. The resulting map is read-only.
        m_contentTypePrinterMap = Collections.unmodifiableMap(contentTypePrinters
                .stream()
                .map(contentTypePrinter -> {
                    m_logger.info("Discovered content type printer for: " + contentTypePrinter.getContentType());
                    return contentTypePrinter;
                })
                .collect(Collectors.toMap(c -> c.getContentType(), c -> c)));
    }

    // For the view and workbook printers, the four-argument print throws NotImplementedException.
    public IPrinterResults print(IAuthenticatedUser authUser, String shareContentType, int contentId, IUser recipientUser) {
        // The request is lowercased before lookup, so a printer whose type has uppercase letters
        // is never found. An unknown type yields empty html, text and images instead of an error.
        // The original type string is passed on unchanged.
        IContentTypePrinter contentTypePrinter = m_contentTypePrinterMap.get(shareContentType.toLowerCase());
        if (contentTypePrinter != null) {
            return contentTypePrinter.print(authUser, shareContentType, contentId, recipientUser);
        } else{
            StringBuilder empty = new StringBuilder();
            return new PrinterResults(empty, empty, ImmutableList.of());
        }
    }

    @Override
    public IPrinterResults print(IAuthenticatedUser authUser, String shareContentType, int contentId, IUser recipientUser, IPrinterOptionalParameters optionalParams) {
        // Same lookup and empty fallback as the overload above, with optional parameters
        // forwarded.
        IContentTypePrinter contentTypePrinter = m_contentTypePrinterMap.get(shareContentType.toLowerCase());
        if (contentTypePrinter != null) {
            return contentTypePrinter.print(authUser, shareContentType, contentId, recipientUser, optionalParams);
        } else{
            StringBuilder empty = new StringBuilder();
            return new PrinterResults(empty, empty, ImmutableList.of());
        }
    }
}
