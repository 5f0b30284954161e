/*
 * Converts data quality indicator metadata to and from JSON through one shared Gson instance that
 * writes dates with a fixed pattern and keeps null fields. The package-private generate methods
 * are called by the fetcher to build the stored string. generateFormattedMessage is the read side:
 * it picks a parser by indicator type name, parses the stored JSON, turns the present values into
 * localized sentences and places them ahead of the indicator's own message. Blank, "{}" or
 * malformed metadata and unknown types all give no fragments, and the stored message is then
 * returned unchanged.
 */
package com.elverel.domain.dataquality.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.entity.DataQualityIndicatorEntity;
import com.elverel.domain.dataquality.metadata.models.ExtractRefreshFailureMetadata;
import com.elverel.domain.dataquality.metadata.models.FlowRunFailureMetadata;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to serialize and deserialize data quality indicator metadata.
**/
public class DataQualityMetadataSerializer
{
    private static final Logger LOGGER = LoggerFactory.getLogger(DataQualityMetadataSerializer.class);

    /**
     * The date pattern carries no zone, so Gson writes and reads dates in the JVM default zone;
     * changing the pattern stops older stored metadata from parsing.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            .serializeNulls()
            .create();

    /**
     * Generates extract refresh failure metadata.
     */
    static String generateExtractRefreshFailureMetadata(final Date lastFailure, final Date lastSuccess)
    {
        final ExtractRefreshFailureMetadata metadata = new ExtractRefreshFailureMetadata(lastFailure, lastSuccess);
        return GSON.toJson(metadata);
    }

    /**
     * Generates flow run failure metadata.
     */
    static String generateFlowRunFailureMetadata(final Integer outputStepsFailedCount, final Integer outputStepsTotalCount)
    {
        final FlowRunFailureMetadata metadata = new FlowRunFailureMetadata(outputStepsFailedCount, outputStepsTotalCount);
        return GSON.toJson(metadata);
    }

    /**
     * Generate formatted data quality indicator message.
     */
    public static String generateFormattedMessage(final DataQualityIndicatorEntity indicator, final Locale languageCode,
            final TimeZone timeZone, final ILocalizedStrings localizedStrings, final boolean isHtmlEnabled)
    {
        // Fragments are built from the indicator's type name and its stored metadata string,
        // localized with the given locale and time zone.
        final List<String> metadataMessageFragments = generateMetadataMessageFragment(indicator.getDataQualityType(),
                indicator.getMetadata(), languageCode, timeZone, localizedStrings);

        // An empty fragment list leaves nothing to prefix, so the raw message is returned as is.
        if (!metadataMessageFragments.isEmpty())
        {
            return formatMessage(metadataMessageFragments, indicator.getMessage(), isHtmlEnabled);
        }

        return indicator.getMessage();
    }

    /**
     * Joins the localized metadata fragments and appends the user provided message after a double line break.
     * With markup enabled each fragment is wrapped in asterisks and the breaks are &lt;br&gt; tags;
     * otherwise plain newlines are used.
     */
    private static String formatMessage(final List<String> metadataMessageFragments, final String rawUserProvidedMessage,
            final boolean isHtmlEnabled)
    {
        if (isHtmlEnabled)
        {
            // Example: fragments A and B with markup give "*A*<br>*B*<br><br>" then the message;
            // without markup they give "A", newline, "B", two newlines, then the message.
            final String formattedMetadataMessageFragment = metadataMessageFragments.stream()
                    .collect(Collectors.joining("*<br>*", "*", "*"));
            return formattedMetadataMessageFragment + "<br><br>" + rawUserProvidedMessage;
        }
        final String formattedMetadataMessageFragment = String.join("\n", metadataMessageFragments);
        return formattedMetadataMessageFragment + "\n\n" + rawUserProvidedMessage;
    }

    private static List<String> generateMetadataMessageFragment(final String indicatorType, final String metadataString,
            final Locale languageCode, final TimeZone timeZone, final ILocalizedStrings localizedStrings)
    {
        // Matching compares the enum names' toString with the stored type string, so a null or
        // unknown type falls through to an empty list.
        if (IDataQualityIndicator.IndicatorName.EXTRACT_REFRESH_FAILURE.toString().equals(indicatorType))
        {
            return getExtractRefreshIndicatorMessageFragment(metadataString, languageCode, timeZone, localizedStrings);
        }
        else if (IDataQualityIndicator.IndicatorName.FLOW_RUN_FAILURE.toString().equals(indicatorType))
        {
            return getFlowRunIndicatorMessageFragment(metadataString, languageCode, localizedStrings);
        }

        return Collections.emptyList();
    }

    private static List<String> getExtractRefreshIndicatorMessageFragment(final String metadataString, final Locale languageCode,
            final TimeZone timeZone, final ILocalizedStrings localizedStrings)
    {
        final Optional<ExtractRefreshFailureMetadata> metadata = fromJson(metadataString, ExtractRefreshFailureMetadata.class);
        // Missing or unreadable metadata yields no fragments rather than an error.
        if (metadata.isEmpty())
        {
            return Collections.emptyList();
        }

        // Each date is formatted on its own, so either sentence may appear alone; when both are
        // present the failure sentence comes first.
        final Optional<String> lastFailureDate = formatDate(metadata.get().getLastFailure(), languageCode, timeZone);
        final Optional<String> lastSuccessDate = formatDate(metadata.get().getLastSuccess(), languageCode, timeZone);

        final LanguageCode languageCodeObject = new LanguageCode(languageCode);
        final List<String> messageFragment = new ArrayList<>();
        lastFailureDate.ifPresent((s) -> messageFragment.add(localizedStrings.get(
                "dataquality.message.refresh_failed", languageCodeObject, s)));
        lastSuccessDate.ifPresent((s) -> messageFragment.add(localizedStrings.get(
                "dataquality.message.last_successful", languageCodeObject, s)));

        return messageFragment;
    }

    private static List<String> getFlowRunIndicatorMessageFragment(final String metadataString, final Locale languageCode,
            final ILocalizedStrings localizedStrings)
    {
        final Optional<FlowRunFailureMetadata> metadata = fromJson(metadataString, FlowRunFailureMetadata.class);
        if (metadata.isEmpty())
        {
            return Collections.emptyList();
        }

        final Integer outputStepsFailedCount = metadata.get().getOutputStepsFailedCount();
        final Integer outputStepsTotalCount = metadata.get().getOutputStepsTotalCount();
        // The sentence needs both counts, so metadata from a successful or missing flow run, where
        // both are null, adds nothing.
        if (outputStepsFailedCount != null && outputStepsTotalCount != null)
        {
            final LanguageCode languageCodeObject = new LanguageCode(languageCode);
            return Collections.singletonList(localizedStrings.get(
                    "dataquality.message.flow_run_output_steps_failed", languageCodeObject,
                    outputStepsFailedCount, outputStepsTotalCount));
        }

        return Collections.emptyList();
    }

    private static <T> Optional<T> fromJson(final String json, final Class<T> classOfT)
    {
        // Blank strings and the fetcher's "{}" placeholder are treated as no metadata before Gson
        // is called.
        if (StringUtils.isEmpty(json) || DataQualityMetadataFetcher.EMPTY_METADATA.equals(json))
        {
            return Optional.empty();
        }
        try
        {
            return Optional.of(GSON.fromJson(json, classOfT));
        }
        catch(final JsonSyntaxException jse)
        {
            // Logs the raw JSON and returns empty, so a bad record falls back to the plain message
            // instead of failing the whole format call.
            LOGGER.error("Invalid metadata syntax for " + classOfT.getName() + ": " + json, jse);
            return Optional.empty();
        }
    }

    private static Optional<String> formatDate(final Date date, final Locale languageCode, final TimeZone timeZone)
    {
        if (date != null)
        {
            // DateFormat keeps mutable state, so a new one is built per call, using medium date
            // and short time styles in the given locale.
            final DateFormat dtf = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT, languageCode);
            // Setting the zone before formatting shows the stored instant in the viewer's time
            // zone rather than the server's.
            dtf.setTimeZone(timeZone);
            return Optional.of(dtf.format(date));
        }

        return Optional.empty();
    }


}
