/*
 * Field-less explanation subtype, tied through ProtoBufClass to the DataMonitoringExplanation
 * protobuf message type.
 */
package com.elverel.domain.vizrecommendations;

import com.vallalor.grpc.conversion.ProtoBufClass;
import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;

@ProtoBufClass(VizRecServiceOuterClass.DataMonitoringExplanation.class)
public class DataMonitoringExplanation extends ExplanationBase {}
