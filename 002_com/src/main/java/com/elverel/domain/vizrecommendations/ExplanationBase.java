package com.elverel.domain.vizrecommendations;

// abstract base class for explanations, no fields.
public abstract class ExplanationBase
{
}
