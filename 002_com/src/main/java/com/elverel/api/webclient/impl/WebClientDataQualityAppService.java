/*
 * Exposes remoted web-client methods that add, update and delete data quality indicators on
 * content, checking the incoming string parameters before handing the work to the data quality
 * service. Each method turns its type string into an IndicatorName through validateIndicatorName.
 * After the indicator call returns, it calls updateLegacyCertificationIfApplicable, which copies
 * the active flag and message into the datasource's own certification fields for
 * quality-certification indicators on datasources. Add receives the content id and type from the
 * payload, while update and delete fetch the stored indicator to learn them. Because the legacy
 * step runs last, an exception from the indicator service skips it.
 */
package com.elverel.api.webclient.impl;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.utils.UtilMethods;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.dataquality.IDataQualityIndicator;
import com.elverel.domain.dataquality.IDataQualityIndicator.IndicatorName;
import com.elverel.domain.dataquality.IDataQualityService;
import com.elverel.domain.dataquality.exceptions.errorcodes.DataQualityErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Every public method takes the authenticated user first and passes it to every service call it
 * makes.
 */
@WebClientApiMethodCollection
@ApiRegistry( teamAlias = "datacatalogteam" )
public class WebClientDataQualityAppService
{
    private final org.slf4j.Logger m_logger;
    private final IDataQualityService m_dataQualityService;
    private final IDataConnectionService m_dataConnectionService;
    private final IDatasourceService m_datasourceService;
    private final IDatabaseService m_databaseService;

    /**
     * The four services are injected by Spring and kept for the life of the bean; the logger is
     * only used to record rejected parameters.
     */
    @Autowired
    public WebClientDataQualityAppService( IDataQualityService dataQualityService,
                                           IDataConnectionService dataConnectionService,
                                           IDatasourceService datasourceService,
                                           IDatabaseService databaseService )
    {
        m_logger = LoggerFactory.getLogger( WebClientDataQualityAppService.class );
        m_dataQualityService = dataQualityService;
        m_dataConnectionService = dataConnectionService;
        m_datasourceService = datasourceService;
        m_databaseService = databaseService;
    }

    /**
     * Checks run in a fixed order: content type first, then indicator name, then the id
     * conversion, so a bad contentType is reported even when type is also bad.
     */
    @RemotedMethod
    @Instrumented( "api.webClient.addDataQualityIndicator" )
    public void addDataQualityIndicator( final IAuthenticatedUser user,
                                         @PayloadParameter( value = "contentId", required = true ) final String contentId,
                                         @PayloadParameter( value = "contentType", required = true ) final String contentType,
                                         @PayloadParameter( value = "isActive", required = true ) final boolean isActive,
                                         @PayloadParameter( value = "message", required = false ) final String message,
                                         @PayloadParameter( value = "type", required = true ) final String type,
                                         @PayloadParameter( value = "isSevere", required = false ) Boolean isSevere )
    {
        ContentType contentTypeEnum;
        try
        {
            // Any exception from parsing is logged and rethrown as an InvalidParameterException
            // with the INVALID_CONTENT_TYPE code, so callers see one error type.
            contentTypeEnum = ContentType.fromString( contentType );
        }
        catch ( final Exception e )
        {
            m_logger.error( "Invalid parameter 'contentType' - {}", contentType );
            throw new InvalidParameterException( DataQualityErrorCode.INVALID_CONTENT_TYPE,
                               "Invalid parameter 'contentType'" );
        }
        final IndicatorName indicatorName = validateIndicatorName( type );
        // Content ids are ints here, while indicator ids in update and delete are longs.
        int internalContentId = UtilMethods.fromString( contentId );
        // Datasource ids arrive as unified data connection ids and are mapped to the published datasource id
        if ( contentTypeEnum.equals( ContentType.DATASOURCE ) )
        {
            // The mapped id replaces the incoming one, so both the stored indicator and the legacy
            // certification call refer to the published datasource id, not the connection id sent
            // by the client.
            internalContentId = m_dataConnectionService.getPublishedDatasourceIdFromUnifiedDataConnectionId( internalContentId );
        }
        if ( isSevere == null )
        {
            // A new indicator with no severity given is stored as not severe, unlike update, which
            // keeps the stored value.
            isSevere = false;
        }

        // Add the indicator
        m_dataQualityService.addDataQualityIndicator( user, contentTypeEnum, internalContentId,
                                                      indicatorName, isActive, message, isSevere );

        // If everything was successful, update the legacy certification fields if applicable
        updateLegacyCertificationIfApplicable( user, indicatorName, contentTypeEnum, internalContentId, isActive, message );
    }

    /**
     * Content type and id are not taken from the payload; they come from the stored indicator,
     * which is why it is fetched before the update.
     */
    @RemotedMethod
    @Instrumented( "api.webClient.updateDataQualityIndicator" )
    public void updateDataQualityIndicator( final IAuthenticatedUser user,
                                            @PayloadParameter( value = "id", required = true ) final String id,
                                            @PayloadParameter( value = "isActive", required = true ) final boolean isActive,
                                            @PayloadParameter( value = "message", required = true ) final String message,
                                            @PayloadParameter( value = "type", required = true ) final String type,
                                            @PayloadParameter( value = "isSevere", required = false ) Boolean isSevere )
    {
        // The indicator is fetched before anything is written, using this converted id.
        final long indicatorId = UtilMethods.toLong( id );
        final IndicatorName indicatorName = validateIndicatorName( type );

        // First retrieve the existing indicator
        final IDataQualityIndicator indicator = m_dataQualityService.getDataQualityIndicator( user, indicatorId );

        // If no severity is given, keep the existing one
        if ( isSevere == null )
        {
            // Example: a payload without isSevere on an indicator stored as severe sends true to
            // the update call, so omitting the field never clears severity.
            isSevere = indicator.getIsSevere();
        }

        // Update the indicator
        m_dataQualityService.updateDataQualityIndicator( user, indicatorId, isActive, message, indicatorName, isSevere );

        // If everything was successful, update the legacy certification fields if applicable
        updateLegacyCertificationIfApplicable( user, indicatorName, indicator.getContentType(), indicator.getContentId(), isActive,
                                               message );
    }

    /**
     * The stored indicator must be read before deletion, since afterwards its name, content type
     * and content id are needed to clear the legacy certification.
     */
    @RemotedMethod
    @Instrumented( "api.webClient.deleteDataQualityIndicator" )
    public void deleteDataQualityIndicator( final IAuthenticatedUser user,
                                            @PayloadParameter( value = "id", required = true ) final String id )
    {
        final long indicatorId = UtilMethods.toLong( id );

        // First retrieve the existing indicator
        final IDataQualityIndicator indicator = m_dataQualityService.getDataQualityIndicator( user, indicatorId );
        // The name comes from the stored record because the delete payload carries no type.
        final IndicatorName indicatorName = indicator.getIndicatorName();

        // Delete the indicator
        m_dataQualityService.deleteDataQualityIndicator( user, indicatorId );

        // If everything was successful, clear the legacy certification fields if applicable
        updateLegacyCertificationIfApplicable( user, indicatorName, indicator.getContentType(), indicator.getContentId(), false,
                                               null );
    }

    /**
     * Check that the indicator name string is a valid IndicatorName enum
     * 
     * @param indicatorNameString the string version of the indicator name to check
     * @return enum version of the indicator name if valid
     * @throws InvalidParameterException if indicator name is invalid
     */
    private IndicatorName validateIndicatorName( final String indicatorNameString )
    {
        // A null result is treated as an unknown name; this method turns it into an
        // InvalidParameterException with the INVALID_INDICATOR_NAME code.
        final IDataQualityIndicator.IndicatorName indicatorNameEnum = IDataQualityIndicator.IndicatorName.fromString( indicatorNameString );
        if ( indicatorNameEnum == null )
        {
            m_logger.error( "Invalid parameter 'type' {}", indicatorNameString );
            throw new InvalidParameterException( DataQualityErrorCode.INVALID_INDICATOR_NAME,
                               "'type' must match a valid indicator name" );
        }
        return indicatorNameEnum;
    }

    /**
     * Check to see if the indicator name passed is a certification feature
     * @param indicatorName the indicator name to check
     * @return true if indicator name is a certification feature, false otherwise
     */
    private boolean isCertificationFeature( final IndicatorName indicatorName )
    {
        // Enum constants are compared by identity, so == is enough to test the category.
        return IDataQualityIndicator.IndicatorCategory.QUALITY_CERTIFICATION == indicatorName.getIndicatorCategory();
    }

    /**
     * Acts only when the indicator is in the QUALITY_CERTIFICATION category and the content is a
     * datasource; for any other name or content type it does nothing.
     */
    private void updateLegacyCertificationIfApplicable( final IAuthenticatedUser user, final IndicatorName indicatorName,
                                                        final ContentType contentType,
                                                        final int contentId, final boolean isActive, final String message )
    {
        // If this is a certification feature, set the corresponding legacy fields
        if ( isCertificationFeature( indicatorName ) )
        {
            // For datasources, contentId is already the published datasource id: mapped in add, or
            // read from the stored indicator in update and delete.
            if ( ContentType.DATASOURCE == contentType )
            {
                m_datasourceService.setDatasourceCertification( user, contentId, isActive, message );
            }
        }
    }
}
