package com.elverel.nativeapi.presmodels.nonGen;

/**
 * Marks a presentation model: a plain object that the viz engine's commands take or return as
 * JSON.
 */
public interface IPresentationModel {
}
