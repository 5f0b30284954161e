/*
 * Parses a JSON string whose shelfList array holds shelves, each with a shelfType and a shelfItems
 * array, into Shelf objects. It then answers which distinct ShelfItems sit on shelves of the given
 * types. Parsing happens once, in the constructor, and any failure there is logged and rethrown as
 * MalformedDataException. The getShelfItems overloads filter by a list of types, by one type, or
 * by one type plus an encoding type. Each returns a set, so an item found on several matching
 * shelves appears once.
 */
package com.elverel.recommendations.datamonitoring.entities;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.recommendations.exceptions.MalformedDataException;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonPropertyOrder(alphabetic = true)
public class Shelves {
    private static final Logger LOGGER = LoggerFactory.getLogger(Shelves.class);

    /**
     * One parsed shelf whose items keep the JSON array order; two shelves are equal only with the
     * same type and the same items in the same order.
     */
    @JsonPropertyOrder(alphabetic = true)
    private class Shelf {
        public final String shelfType;
        public final List<ShelfItem> shelfItems;

        public Shelf(JsonNode shelfNode) {
            this.shelfType = shelfNode.get("shelfType").asText();
            // A missing shelfItems key gives null here and a NullPointerException, which the
            // enclosing constructor turns into MalformedDataException.
            this.shelfItems = StreamSupport.stream(shelfNode.get("shelfItems").spliterator(), false)
                    .map(ShelfItem::new)
                    .collect(Collectors.toList());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Shelf)) {
                return false;
            }
            Shelf shelf = (Shelf) o;
            return shelfType.equals(shelf.shelfType)
                   && shelfItems.equals(shelf.shelfItems);
        }

        @Override
        public int hashCode() {
            return Objects.hash(shelfType, shelfItems);
        }
    }

    private final List<Shelf> m_shelfList;

    /**
     * Expects a top-level object such as {"shelfList":[{"shelfType":"A","shelfItems":[]}]}, which
     * yields one Shelf of type A with no items.
     */
    public Shelves(String encodedFields) throws MalformedDataException {
        ObjectMapper mapper = new ObjectMapper();
        // Catching Exception means invalid JSON, a missing shelfList key (get returns null) or a
        // malformed shelf or item all end in the same MalformedDataException.
        try {
            JsonNode shelfNodesJsonArray = mapper.readTree(encodedFields).get("shelfList");
            m_shelfList = StreamSupport.stream(shelfNodesJsonArray.spliterator(), false)
                    .map(shelfNode -> new Shelf(shelfNode))
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            LOGGER.error(String.format("Failed to parse encoded fields for shelves. "), ex);
            throw new MalformedDataException("Failed to parse encoded fields for shelves.");
        }
    }

    public List<Shelf> getShelfList() {
        return m_shelfList;
    }

    /**
     * Keeps shelves whose type is in shelfTypes, so an empty list gives an empty set.
     */
    public Set<ShelfItem> getShelfItems(List<String> shelfTypes) {
        return m_shelfList.stream()
                .filter(shelf -> shelfTypes.contains(shelf.shelfType))
                .flatMap(shelf -> shelf.shelfItems.stream())
                .distinct()
                .collect(Collectors.toSet());
    }

    public Set<ShelfItem> getShelfItems(String shelfTypeString) {
        return m_shelfList.stream()
                .filter(shelf -> shelfTypeString.equals(shelf.shelfType))
                .flatMap(shelf -> shelf.shelfItems.stream())
                .distinct()
                .collect(Collectors.toSet());
    }

    /**
     * Items without an encoding type never match, since shelfEncodingType.equals(null) is false.
     */
    public Set<ShelfItem> getShelfItems(String shelfTypeString, String shelfEncodingType) {
        return m_shelfList.stream()
                .filter(shelf -> shelfTypeString.equals(shelf.shelfType))
                .flatMap(shelf -> shelf.shelfItems.stream())
                .filter(shelfItem -> shelfEncodingType.equals(shelfItem.getEncodingType()))
                .distinct()
                .collect(Collectors.toSet());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Shelves)) {
            return false;
        }
        Shelves shelves = (Shelves) o;
        // The comparison follows list order, so the same shelves in a different order are unequal.
        return m_shelfList.equals(shelves.getShelfList());
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_shelfList);
    }

}
