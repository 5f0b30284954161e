package com.vallalor.nlp.refinementui;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.vallalor.nlp.semanticmodel.FieldOuterClass;

public final class PhrasesOuterClass {
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_PhraseMetadata_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_PhraseMetadata_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_TermMetadata_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_TermMetadata_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_SubtermMetadata_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_SubtermMetadata_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_Phrase_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_Phrase_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_Phrases_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_Phrases_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_RecommendedPhrase_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_RecommendedPhrase_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_Term_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_Term_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_tableau_nlp_refinementui_Subterm_descriptor;
	static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_refinementui_Subterm_fieldAccessorTable;
	private static Descriptors.FileDescriptor descriptor;

	private PhrasesOuterClass() {
	}

	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
		registerAllExtensions((ExtensionRegistryLite) registry);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	static {
		String[] descriptorData = new String[] {
				"\n\u001brefinement-ui/phrases.proto\u0012\u0018tableau.nlp.refinementui\u001a\u001asemantic-model/field.proto\"\u00b7\u0005\n\u000ePhr"
						+ "aseMetadata\u0012\r\n\u0005index\u0018\u0001 \u0001(\u0005\u0012\u0016\n\u000eis_coordinator\u0018\u0003 \u0001"
						+ "(\b\u0012N\n\u000ediscourse_type\u0018\u0004 \u0001(\u000e26.tableau.nlp.refinementui.PhraseMetada"
						+ "ta.DiscourseType\u0012S\n\u0011phrase_state_mode\u0018\u0005 \u0001(\u000e28"
						+ ".tableau.nlp.refinementui.PhraseMetadata.PhraseStateMode\u0012S\n\u0011p"
						+ "hrase_shelf_type\u0018\u0006 \u0001(\u000e28.tableau.nlp.refinementui."
						+ "PhraseMetadata.PhraseShelfType\u0012\u001c\n\u0014mapped_token_indices\u0018\u0007 \u0003(\u0005\u0012\u0016\n\u000eis_new_preview\u0018\b \u0001(\b"
						+ "\"G\n\rDiscourseType\u0012\t\n\u0005Empty\u0010\u0000\u0012\u0007\n\u0003Add\u0010\u0001\u0012\n\n\u0006Remov"
						+ "e\u0010\u0002\u0012\u000b\n\u0007Replace\u0010\u0003\u0012\t\n\u0005Reset\u0010\u0004\"\u008e\u0001\n\u000fPhraseStat"
						+ "eMode\u0012\u001f\n\u001bPHRASESTATEMODE_UNSPECIFIED\u0010\u0000\u0012\u001a\n\u0016PHRASESTATEMODE_I"
						+ "NPLAY\u0010\u0001\u0012\u001b\n\u0017PHRASESTATEMODE_PREVIEW\u0010\u0002\u0012!\n\u001dPHRASESTA"
						+ "TEMODE_PHRASEBUILDER\u0010\u0003\"n\n\u000fPhraseShelfType\u0012\u001f\n\u001bPHRASESHEL"
						+ "FTYPE_UNSPECIFIED\u0010\u0000\u0012\u001b\n\u0017PHRASESHELFTYPE_PRIMARY\u0010\u0001\u0012\u001d\n\u0019PHRASE"
						+ "SHELFTYPE_SECONDARY\u0010\u0002J\u0004\b\u0002\u0010\u0003\"\u00db\u0004\n\fTermMetadata\u0012\r\n\u0005index\u0018\u0001"
						+ " \u0001(\u0005\u0012=\n\u0004type\u0018\u0002 \u0001(\u000e2/.tableau."
						+ "nlp.refinementui.TermMetadata.TermType\u0012\u0019\n\risPunctuation\u0018\u0004 \u0001(\bB\u0002\u0018\u0001\u0012\u001f\n\u0013is_dis"
						+ "course_marker\u0018\u0005 \u0001(\bB\u0002\u0018\u0001\u0012L\n\u000ediscourse_type\u0018"
						+ "\u0006 \u0001(\u000e24.tableau.nlp.refinementui.TermMetadata.D"
						+ "iscourseType\u0012\u0011\n\tis_hidden\u0018\u0007 \u0001(\b\u0012\u0015\n\rin_play_index\u0018\b "
						+ "\u0001(\u0005\"\u00f7\u0001\n\bTermType\u0012\b\n\u0004None\u0010\u0000\u0012\b\n\u0004Sort\u0010\u0001\u0012\t\n\u0005"
						+ "Limit\u0010\u0002\u0012\t\n\u0005Field\u0010\u0003\u0012\u0012\n\nDateFilter\u0010\u0004\u001a\u0002\b\u0001\u0012\u0016\n\u0012"
						+ "RelativeDateFilter\u0010\t\u0012\u0013\n\u000fRangeDateFilter\u0010\n\u0012\u0018\n\u0014In"
						+ "dividualDateFilter\u0010\u000b\u0012\u0016\n\u0012QuantitativeFilter\u0010\u0005\u0012\u0015\n\u0011Categ"
						+ "oricalFilter\u0010\u0006\u0012\u000b\n\u0007VizType\u0010\u0007\u0012\r\n\tTableCalc\u0010\b\u0012\u001b\n\u0017Keep"
						+ "OnlyOrExcludeFilter\u0010\f\"I\n\rDiscourseType\u0012\t\n\u0005Empty\u0010\u0000\u0012\n\n"
						+ "\u0006Remove\u0010\u0001\u0012\u000e\n\nReplaceAdd\u0010\u0002\u0012\u0011\n\rReplaceRemove\u0010\u0003J\u0004\b\u0003\u0010"
						+ "\u0004\"\u00a2\u0002\n\u000fSubtermMetadata\u0012\u0010\n\bis_field\u0018\u0001 \u0001(\b\u0012\u0016\n"
						+ "\u000eis_punctuation\u0018\u0002 \u0001(\b\u0012O\n\u000ediscourse_type\u0018\u0003 "
						+ "\u0001(\u000e27.tableau.nlp.refinementui.SubtermMetadata.DiscourseTyp"
						+ "e\u0012\u0011\n\tis_hidden\u0018\u0004 \u0001(\b\u0012B\n\u000ffield_data_type\u0018\u0005 "
						+ "\u0001(\u000e2).tableau.nlp.semanticmodel.Field.DataType\"=\n\rDis"
						+ "courseType\u0012\t\n\u0005Empty\u0010\u0000\u0012\u000e\n\nReplaceAdd\u0010\u0001\u0012\u0011\n\rReplaceRemov"
						+ "e\u0010\u0002\"s\n\u0006Phrase\u0012:\n\bmetadata\u0018\u0001 \u0001(\u000b2(.ta"
						+ "bleau.nlp.refinementui.PhraseMetadata\u0012-\n\u0005terms\u0018\u0002"
						+ " \u0003(\u000b2\u001e.tableau.nlp.refinementui.Term\"<\n\u0007Phras"
						+ "es\u00121\n\u0007phrases\u0018\u0001 \u0003(\u000b2 .tableau.nlp.refine"
						+ "mentui.Phrase\"\u0088\u0001\n\u0011RecommendedPhrase\u00120\n\u0006phrase\u0018\u0001"
						+ " \u0001(\u000b2 .tableau.nlp.refinementui.Phrase\u0012\u0014\n\flod_exp_json\u0018\u0002 \u0001(\t\u0012\u001c\n\u0014recomm"
						+ "ended_exp_json\u0018\u0003 \u0001(\t\u0012\r\n\u0005score\u0018\u0004 \u0001(\u0002\"{\n\u0004Term"
						+ "\u00128\n\bmetadata\u0018\u0001 \u0001(\u000b2&.tableau.nlp.refinementui.TermMeta"
						+ "data\u00123\n\bsubterms\u0018\u0003 \u0003(\u000b2!.tableau.nlp.refinementui.SubtermJ\u0004\b\u0002"
						+ "\u0010\u0003\"U\n\u0007Subterm\u0012;\n\bmetadata\u0018\u0001 \u0001(\u000b2).tableau.n"
						+ "lp.refinementui.SubtermMetadata\u0012\r\n\u0005value\u0018\u0002 \u0001(\tBh\n\u001ccom.tableau.nlp.ref"
						+ "inementuiP\u0001ZFtableau/nlp/nlpcore/services/nlp/gen"
						+ "erated/refinement-ui;refinement_uib\u0006proto3" };
		descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
				new Descriptors.FileDescriptor[] {
						FieldOuterClass.getDescriptor() });
		internal_static_tableau_nlp_refinementui_PhraseMetadata_descriptor = getDescriptor()
				.getMessageTypes().get(0);
		internal_static_tableau_nlp_refinementui_PhraseMetadata_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_PhraseMetadata_descriptor,
				new String[] { "Index", "IsCoordinator", "DiscourseType", "PhraseStateMode", "PhraseShelfType",
						"MappedTokenIndices", "IsNewPreview" });
		internal_static_tableau_nlp_refinementui_TermMetadata_descriptor = getDescriptor()
				.getMessageTypes().get(1);
		internal_static_tableau_nlp_refinementui_TermMetadata_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_TermMetadata_descriptor,
				new String[] { "Index", "Type", "IsPunctuation", "IsDiscourseMarker", "DiscourseType",
						"IsHidden", "InPlayIndex" });
		internal_static_tableau_nlp_refinementui_SubtermMetadata_descriptor = getDescriptor()
				.getMessageTypes().get(2);
		internal_static_tableau_nlp_refinementui_SubtermMetadata_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_SubtermMetadata_descriptor,
				new String[] { "IsField", "IsPunctuation", "DiscourseType", "IsHidden", "FieldDataType" });
		internal_static_tableau_nlp_refinementui_Phrase_descriptor = getDescriptor()
				.getMessageTypes().get(3);
		internal_static_tableau_nlp_refinementui_Phrase_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_Phrase_descriptor,
				new String[] { "Metadata", "Terms" });
		internal_static_tableau_nlp_refinementui_Phrases_descriptor = getDescriptor()
				.getMessageTypes().get(4);
		internal_static_tableau_nlp_refinementui_Phrases_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_Phrases_descriptor,
				new String[] { "Phrases" });
		internal_static_tableau_nlp_refinementui_RecommendedPhrase_descriptor = getDescriptor()
				.getMessageTypes().get(5);
		internal_static_tableau_nlp_refinementui_RecommendedPhrase_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_RecommendedPhrase_descriptor,
				new String[] { "Phrase", "LodExpJson", "RecommendedExpJson", "Score" });
		internal_static_tableau_nlp_refinementui_Term_descriptor = getDescriptor()
				.getMessageTypes().get(6);
		internal_static_tableau_nlp_refinementui_Term_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_Term_descriptor,
				new String[] { "Metadata", "Subterms" });
		internal_static_tableau_nlp_refinementui_Subterm_descriptor = getDescriptor()
				.getMessageTypes().get(7);
		internal_static_tableau_nlp_refinementui_Subterm_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
				internal_static_tableau_nlp_refinementui_Subterm_descriptor,
				new String[] { "Metadata", "Value" });
		FieldOuterClass.getDescriptor();
	}
}
