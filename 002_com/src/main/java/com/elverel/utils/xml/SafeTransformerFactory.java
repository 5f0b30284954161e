package com.elverel.utils.xml;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * Transformers that load no external stylesheet or DTD.
 */
public final class SafeTransformerFactory
{
    private SafeTransformerFactory()
    {
    }

    public static TransformerFactory newSafeTransformerFactory() throws TransformerConfigurationException
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        return factory;
    }

    public static Transformer newSafeTransformer() throws TransformerConfigurationException
    {
        return newSafeTransformerFactory().newTransformer();
    }
}
