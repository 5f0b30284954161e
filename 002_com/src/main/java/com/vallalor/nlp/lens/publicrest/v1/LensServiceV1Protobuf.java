package com.vallalor.nlp.lens.publicrest.v1;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.WrappersProto;
import com.vallalor.microservices.gateway.protobuf.v1.AnnotationsProtobuf;

public final class LensServiceV1Protobuf {
    private LensServiceV1Protobuf() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_GetLensRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_GetLensRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_GetLensResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_GetLensResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_Lens_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_Lens_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_LensField_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_LensField_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_ValueSynonym_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_ValueSynonym_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_CreateLensRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_CreateLensRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_FieldDetail_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_FieldDetail_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_CreateLensResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_CreateLensResponse_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_ImportLensRequest_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_ImportLensRequest_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_LensTransformation_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_LensTransformation_fieldAccessorTable;
    static final Descriptors.Descriptor internal_static_tableau_nlp_lens_publicrest_v1_ImportLensResponse_descriptor;
    static final GeneratedMessageV3.FieldAccessorTable internal_static_tableau_nlp_lens_publicrest_v1_ImportLensResponse_fieldAccessorTable;

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;
    static {
        String[] descriptorData = {"\n%lens/publicrest/lens_service_v1.proto\u0012\u001etableau.nlp.lens." +
                "publicrest.v1\u001a\u001egoogle/protobuf/wrappers.proto\u001a9tableau/microservices/gatewa" +
                "y/common/v1/Annotations.proto\"!\n\u000eGetLensRequest\u0012\u000f\n\u0007lens_id\u0018" +
                "\u0001 \u0001(\t\"[\n\u000fGetLensResponse\u0012H\n\u0004lens\u0018\u0001 \u0001(\u000b2$.t" +
                "ableau.nlp.lens.publicrest.v1.LensB\u0014\u00A2\u00D3\u00E4\u0093\u0002\u000e\n\fLens deta" +
                "ils\"\u0092\u0005\n\u0004Lens\u0012$\n\u0002id\u0018\u0001 \u0001(\tB\u0018\u00A2\u00D3\u00E4\u0093\u0002\u0012\n\u0010Luid of the len" +
                "s\u0012&\n\u0004name\u0018\u0002 \u0001(\tB\u0018\u00A2\u00D3\u00E4\u0093\u0002\u0012\n\u0010Name of the lens\u0012F\n\u0007site_id\u0018\u0003 " +
                "\u0001(\tB5\u00A2\u00D3\u00E4\u0093\u0002/\n-Luid of the site to which the lens belong to.\u0012Y\n\r" +
                "datasource_id\u0018\u0004 \u0001(\tBB\u00A2\u00D3\u00E4\u0093\u0002<\n:Luid of the datasource to which the " +
                "lens is associated to.\u00120\n\nproject_id\u0018\u0005 \u0001(\tB\u001C\u00A2\u00D3\u00E4\u0093\u0002\u0016\n\u0014Lu" +
                "id of the project.\u00128\n\bowner_id\u0018\u0006 \u0001(\tB&\u00A2\u00D3\u00E4\u0093\u0002 \n\u001ELuid of the" +
                " owner of the lens.\u00125\n\u000bdescription\u0018\u0007 \u0001(\tB \u00A2\u00D3\u00E4\u0093\u0002\u001A\n\u0018Desc" +
                "ription of the lens.\u0012@\n\u000erepository_url\u0018\b \u0001(\tB(\u00A2\u00D3\u00E4\u0093\u0002\"\n " +
                "Internal URL to access the lens.\u0012\\\n\u0013is_feedback_enabled\u0018\t \u0001(\bB?\u00A2\u00D3\u00E4" +
                "\u0093\u00029\n7Indicates if feedback to lens author setting is enabled\u0012V\n" +
                "\u0006fields\u0018\n \u0003(\u000b2).tableau.nlp.lens.publicrest.v1.LensF" +
                "ieldB\u001B\u00A2\u00D3\u00E4\u0093\u0002\u0015\n\u0013Fields of the lens.\"\u00DD\u0006\n\tLensField\u0012F\n\bgraph" +
                "_id\u0018\u0001 \u0001(\tB4\u00A2\u00D3\u00E4\u0093\u0002.\n,Ask data generated internal id of the field" +
                ".\u0012\u00AF\u0001\n\fcustom_label\u0018\u0002 \u0001(\u000b2\u001C.google.protobuf.S" +
                "tringValueB{\u00A2\u00D3\u00E4\u0093\u0002u\nsCustom Label of the lens fie" +
                "ld. If not specified, the field inherits label from th" +
                "e corresponding datasource field.\u0012\u00C3\u0001\n\u0012custom_descriptio" +
                "n\u0018\u0003 \u0001(\u000b2\u001C.google.protobuf.StringValueB\u0088\u0001\u00A2\u00D3\u00E4\u0093\u0002\u0081\u0001" +
                "\n\u007FCustom Description of the lens field. If not " +
                "specified, the field inherits description from the corr" +
                "esponding datasource field.\u00127\n\u000efield_synonyms\u0018\u0004 \u0003(\t" +
                "B\u001F\u00A2\u00D3\u00E4\u0093\u0002\u0019\n\u0017Synonyms for the field.\u0012[\n\u0018inherited_" +
                "field_synonyms\u0018\u0005 \u0003(\tB9\u00A2\u00D3\u00E4\u0093\u00023\n1Synonyms " +
                "for the field inherited from datasource.\u0012j\n\u000evalue" +
                "_synonyms\u0018\u0006 \u0003(\u000b2,.tableau.nlp.lens.publicrest.v1.ValueSynonymB$" +
                "\u00A2\u00D3\u00E4\u0093\u0002\u001E\n\u001CValue synonyms of the field.\u0012\u008D\u0001\n\u0018inherited_v" +
                "alue_synonyms\u0018\u0007 \u0003(\u000b2,.tableau.nlp.lens.publicrest.v1.ValueSyno" +
                "nymB=\u00A2\u00D3\u00E4\u0093\u00027\n5Value synonyms of the field inherited from datasour" +
                "ce\"g\n\fValueSynonym\u0012%\n\u0005value\u0018\u0001 \u0001(\tB\u0016\u00A2\u00D3\u00E4\u0093\u0002\u0010\n\u000eOri" +
                "ginal value\u00120\n\bsynonyms\u0018\u0002 \u0003(\tB\u001E\u00A2\u00D3\u00E4\u0093\u0002\u0018\n\u0016Synonyms for" +
                " the value\"\u009E\u0005\n\u0011CreateLensRequest\u0012E\n\u0004name\u0018\u0001 \u0001(\tB" +
                "7\u00A2\u00D3\u00E4\u0093\u00021\n/Required. Name of the lens . Upto 80 characters\u0012b\n\rd" +
                "atasource_id\u0018\u0002 \u0001(\tBK\u00A2\u00D3\u00E4\u0093\u0002E\nCRequired. Luid of the " +
                "datasource to which the lens is associated to\u0012Z" +
                "\n\nproject_id\u0018\u0003 \u0001(\tBF\u00A2\u00D3\u00E4\u0093\u0002@\n>Required. Luid " +
                "of the project in which lens should be created.\u0012V" +
                "\n\u000bdescription\u0018\u0005 \u0001(\tBA\u00A2\u00D3\u00E4\u0093\u0002;\n9Optional. " +
                "Description of the lens. 255 characters maximum\u0012g\n" +
                "\u0013is_feedback_enabled\u0018\u0006 \u0001(\bBJ\u00A2\u00D3\u00E4" +
                "\u0093\u0002D\nBRequired. Indicates if feedback to lens author setting is enabled.\u0012" +
                "\u00C0\u0001\n\u0006fields\u0018\u0007 \u0003(\u000b2+.tableau.nlp.lens.pub" +
                "licrest.v1.FieldDetailB\u0082\u0001\u00A2\u00D3\u00E4\u0093\u0002|\nzOptio" +
                "nal. Fields of the lens. If not specified, a lens with" +
                " all the qualifying fields from the datasource will be c" +
                "reated.\"\u00CA\b\n\u000bFieldDetail\u0012\u00BD\u0003\n\bgraph_id\u0018\u0001 \u0001(" +
                "\tB\u00AA\u0003\u00A2\u00D3\u00E4\u0093\u0002\u00A3\u0003\n\u00A0\u0003Required. Field identifier for ask data." +
                " In most cases this is the column name. But for cases w" +
                "here the same column name repeats in multiple objects, ca" +
                "lculated fields, or for hierarchy fields this is derive" +
                "d from TDS rules. To identify the graph id for a particul" +
                "ar field, you could create a test lens with all fields " +
                "from the datasource and invoke GetLens API to get a list o" +
                "f all fields and their field graph ids.\u0012\u00D5\u0001\n\f" +
                "custom_label\u0018\u0002 \u0001(\u000b2\u001C.google.protobuf.StringValueB" +
                "\u00A0\u0001\u00A2\u00D3\u00E4\u0093\u0002\u0099\u0001\n\u0096\u0001Optional. Custom Label of the le" +
                "ns field. If not specified, the field inherits label from" +
                " the corresponding datasource field. Up to 50 character" +
                "s long\u0012\u00E9\u0001\n\u0012custom_description\u0018\u0003 \u0001(\u000b2\u001C.goo" +
                "gle.protobuf.StringValueB\u00AE\u0001\u00A2\u00D3\u00E4\u0093\u0002\u00A7\u0001\n\u00A4\u0001O" +
                "ptional. Custom Description of the lens field. If not " +
                "specified, the field inherits description from the corr" +
                "esponding datasource field. Up to 4000 characters long\u0012" +
                "A\n\u000efield_synonyms\u0018\u0004 \u0003(\tB)\u00A2\u00D3\u00E4\u0093\u0002#\n!Optional. Syno" +
                "nyms for the field.\u0012t\n\u000evalue_synonyms\u0018\u0005 \u0003(\u000b2," +
                ".tableau.nlp.lens.publicrest.v1.ValueSynonymB.\u00A2\u00D3\u00E4\u0093\u0002(\n&Optional. V" +
                "alue synonyms of the field.\"m\n\u0012CreateLensResponse\u0012W\n\u0004lens\u0018" +
                "\u0001 \u0001(\u000b2$.tableau.nlp.lens.publicrest.v1.LensB#\u00A2\u00D3\u00E4\u0093\u0002\u001D\n\u001BD" +
                "etails of the created lens\"\u009C\u0003\n\u0011ImportLensRequest\u0012Y\n\u0004lens\u0018" +
                "\u0001 \u0001(\u000b2$.tableau.nlp.lens.publicrest.v1.LensB%\u00A2\u00D3\u00E4\u0093\u0002\u001F\n\u001DRequi" +
                "red. Lens to be imported\u0012\u00AB\u0002\n\u0014lens_transformations\u0018\u0002 " +
                "\u0001(\u000b22.tableau.nlp.lens.publicrest.v1.LensTransformationB" +
                "\u00D8\u0001\u00A2\u00D3\u00E4\u0093\u0002\u00D1\u0001\n\u00CE\u0001Optional. While importing a lens, you" +
                " might want to change certain properties of the lens to " +
                "match the new server. This enables you to import an expo" +
                "rted lens as is without having to modify the lens itself.\"" +
                "\u00E0\u0004\n\u0012LensTransformation\u0012k\n\u0004name\u0018\u0001 \u0001(\tB]\u00A2\u00D3\u00E4" +
                "\u0093\u0002W\nUOptional. If provided, this will be the n" +
                "ame of the imported lens. Upto 80 characters\u0012}\n\u000bde" +
                "scription\u0018\u0002 \u0001(\tBh\u00A2\u00D3\u00E4\u0093\u0002b\n`Optional. If provided, this will be" +
                " the description of the imported lens. 255 characters m" +
                "aximum\u0012|\n\rdatasource_id\u0018\u0003 \u0001(\tBe\u00A2\u00D3\u00E4\u0093\u0002_\n]Optiona" +
                "l. If provided, this will be luid of the datasource to " +
                "which the lens is associated to\u0012~\n\nproject_id\u0018\u0004 \u0001(\tBj" +
                "\u00A2\u00D3\u00E4\u0093\u0002d\nbOptional. If provided, this will be the luid of the project" +
                " to which the lens will be imported to.\u0012`\n\bowner_i" +
                "d\u0018\u0005 \u0001(\tBN\u00A2\u00D3\u00E4\u0093\u0002H\nFOptional. If provided, this will be the luid " +
                "of the owner of the lens.\"n\n\u0012ImportLensResponse\u0012X\n\u0004lens\u0018\u0001 " +
                "\u0001(\u000b2$.tableau.nlp.lens.publicrest.v1.LensB$\u00A2\u00D3\u00E4\u0093\u0002\u001E\n\u001CDetails of the " +
                "imported lens2\u0091 \n\u000bLensService\u0012\u0084\u0006\n\u0007getLens\u0012..tabl" +
                "eau.nlp.lens.publicrest.v1.GetLensRequest\u001A/.tableau.nlp.lens.pu" +
                "blicrest.v1.GetLensResponse\"\u0097\u0005\u00AA\u00D3\u00E4\u0093\u0002=\n\u0011/lenses/{len" +
                "s_id}\u0018\u0001\"\u001DAskDataLensesPublicAPISupportB\u0007getLens\u0092\u00D3" +
                "\u00E4\u0093\u0002\u00CD\u0004\nmGet the details of a lens. Permissions - This meth" +
                "od can be called by users who have read access to the l" +
                "ens.\u0012\u0019Get ask data lens details\u001A\rAskDataLenses \u00012'\b\u0090" +
                "\u0003\u0012\"\n\b91020001\u0012\u0016invalid lens id (luid)2%\b\u0094\u0003\u0012 \n\b9101000" +
                "5\u0012\u0014datasource not found2\u00DF\u0002\b\u00F4\u0003\u0012\'\n\b9101000" +
                "1\u0012\u001Binternal database exception\u0012-\n\b91010002\u0012!exceptio" +
                "n from permission service\u00128\n\b91010003\u0012,failed to" +
                " get the semantic model of the lens\u0012-\n\b91010004\u0012!" +
                "exception from datasource service\u0012\'\n\b91010006\u0012\u001Bexce" +
                "ption from user service\u0012 \n\b91010007\u0012\u0014lens owner not f" +
                "ound\u0012*\n\b91010008\u0012\u001Eexception from project service\u0012\"\n\b" +
                "91010009\u0012\u0016lens project not found\u0012\u008E\u000b\n\ncreateLens\u00121.tab" +
                "leau.nlp.lens.publicrest.v1.CreateLensRequest\u001A2.tableau.nlp.l" +
                "ens.publicrest.v1.CreateLensResponse\"\u0098\n\u00AA\u00D3\u00E4\u0093\u00028\n\u0007/le" +
                "nses\u0010\u0002\u0018\u0001\"\u001DAskDataLensesPublicAPISupportB\ncreateLens\u0092\u00D3" +
                "\u00E4\u0093\u0002\u00D3\t\nfCreate an ask data lens. Permissions- This can be invoked" +
                " by a user who has permission to create lens.\u0012\rCreate a lens\u001A\r" +
                "AskDataLenses \u00012\u00DB\u0004\b\u0090\u0003\u0012!\n\b91010010\u0012\u0015invali" +
                "d datasource id\u0012\u001E\n\b91010011\u0012\u0012invalid project id\u0012" +
                "0\n\b91010012\u0012$semantic model initialization failed\u0012\"\n\b" +
                "91020001\u0012\u0016invalid lens id (luid)\u0012!\n\b91020002\u0012\u0015lens name is req" +
                "uired\u00123\n\b91020003\u0012\'lens description invalid. max limit" +
                " 255\u00122\n\b91020004\u0012&field does not exist in the datasource\u0012." +
                "\n\b91020005\u0012\"field label too long. max limit 50\u00126\n\b91020006\u0012*fi" +
                "eld description too long. max limit 4000\u00124\n\b91020007\u0012" +
                "(one or more specified fields are invalid\u0012/\n\b91020010\u0012#invalid" +
                " field synonym. max limit 50\u0012+\n\b91020013\u0012\u001Flens name inv" +
                "alid. max limit 80\u00125\n\b91020014\u0012)invalid field value sy" +
                "nonym. max limit 502j\b\u0094\u0003\u0012 \n\b91010005\u0012\u0014datasourc" +
                "e not found\u0012\u001D\n\b91010009\u0012\u0011project not found\u0012$\n\b910" +
                "10013\u0012\u0018semantic model not found2=\b\u0099\u0003\u00128\n\b91020008\u0012" +
                ",lens with same name already exist in project2\u00BF\u0002\b\u00F4" +
                "\u0003\u0012-\n\b91010002\u0012!exception from permission service\u00128\n" +
                "\b91010003\u0012,failed to get the semantic model of the l" +
                "ens\u0012-\n\b91010004\u0012!exception from datasource service\u0012*\n" +
                "\b91010008\u0012\u001Eexception from project service\u0012!\n\b91020009\u0012\u0015fai" +
                "led to create lens\u0012 \n\b91020011\u0012\u0014failed to index len" +
                "s\u00121\n\b91020012\u0012%lens default permission update failed\u0012" +
                "\u00D2\u000e\n\nimportLens\u00121.tableau.nlp.lens.publicrest.v1.I" +
                "mportLensRequest\u001A2.tableau.nlp.lens.publicrest.v1.Import" +
                "LensResponse\"\u00DC\r\u00AA\u00D3\u00E4\u0093\u0002?\n\u000e/lenses/import\u0010\u0002\u0018\u0001" +
                "\"\u001DAskDataLensesPublicAPISupportB\nimportLens\u0092\u00D3\u00E4\u0093\u0002\u0090\r\n\u00B5\u0003T" +
                "his API lets you import a lens in to the site" +
                ". Useful when you want to publish a lens across pr" +
                "ojects, sites etc. The input to this API is a le" +
                "ns that already exist in a server. You can get t" +
                "he details of the lens using the getLens method" +
                " and submit to this method. During an import," +
                " you can use transformations to apply on the ex" +
                "ported lens. Permissions - This method can only be" +
                " called by server administrators or site admin" +
                "istrators.\u0012\rImport a lens\u001A\rAskDataLenses \u00012\u0082\u0005\b\u0090" +
                "\u0003\u0012!\n\b91010010\u0012\u0015invalid datasource id\u0012\u001E\n\b91" +
                "010011\u0012\u0012invalid project id\u00120\n\b91010012\u0012$semantic mo" +
                "del initialization failed\u0012\"\n\b91020001\u0012\u0016invalid len" +
                "s id (luid)\u0012!\n\b91020002\u0012\u0015lens name is required\u00123\n\b9" +
                "1020003\u0012\'lens description invalid. max limit 255\u00122\n\b9102" +
                "0004\u0012&field does not exist in the datasource\u0012.\n\b91020005\u0012\"f" +
                "ield label too long. max limit 50\u00126\n\b91020006\u0012*field descr" +
                "iption too long. max limit 4000\u00124\n\b91020007\u0012(one or more " +
                "specified fields are invalid\u0012/\n\b91020010\u0012#invalid field syn" +
                "onym. max limit 50\u0012+\n\b91020013\u0012\u001Flens name invalid. max l" +
                "imit 80\u00125\n\b91020014\u0012)invalid field value synonym. max lim" +
                "it 50\u0012%\n\b91020015\u0012\u0019input lens can not be nil2D\b\u0091\u0003\u0012?\n\b91" +
                "010014\u00123only system admin or site admin can use this me" +
                "thod2j\b\u0094\u0003\u0012 \n\b91010005\u0012\u0014datasource not found\u0012\u001D" +
                "\n\b91010009\u0012\u0011project not found\u0012$\n\b91010013\u0012\u0018seman" +
                "tic model not found2=\b\u0099\u0003\u00128\n\b91020008\u0012,lens with" +
                " same name already exist in project2\u00BF\u0002\b\u00F4\u0003\u0012-\n\b9101" +
                "0002\u0012!exception from permission service\u00128\n\b91010003\u0012,fail" +
                "ed to get the semantic model of the lens\u0012-\n\b91010004\u0012!" +
                "exception from datasource service\u0012*\n\b91010008\u0012\u001Eexcepti" +
                "on from project service\u0012!\n\b91020009\u0012\u0015failed to create" +
                " lens\u0012 \n\b91020011\u0012\u0014failed to index lens\u00121\n\b9102001" +
                "2\u0012%lens default permission update failed\u001A\u0015\u008A\u00D3\u00E4\u0093\u0002\u000F" +
                "\n\u0003nlp\u0012\b/askdataB\u0087\u0001\n\"com.tableau.nlp.lens" +
                ".publicrest.v1B\u0015LensServiceV1" +
                "ProtobufP\u0001ZHtableau/nlp/nlpco" +
                "re/services/nlp/generated/l" +
                "ens/publicrest/v1;publicres" +
                "tb\006proto3"};
        descriptor = Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[] {
                                WrappersProto.getDescriptor(),
                                AnnotationsProtobuf.getDescriptor(),
                        });
        internal_static_tableau_nlp_lens_publicrest_v1_GetLensRequest_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_tableau_nlp_lens_publicrest_v1_GetLensRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_GetLensRequest_descriptor,
                new String[] { "LensId", });
        internal_static_tableau_nlp_lens_publicrest_v1_GetLensResponse_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_tableau_nlp_lens_publicrest_v1_GetLensResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_GetLensResponse_descriptor,
                new String[] { "Lens", });
        internal_static_tableau_nlp_lens_publicrest_v1_Lens_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_tableau_nlp_lens_publicrest_v1_Lens_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_Lens_descriptor,
                new String[] { "Id", "Name", "SiteId", "DatasourceId", "ProjectId", "OwnerId", "Description", "RepositoryUrl", "IsFeedbackEnabled", "Fields", });
        internal_static_tableau_nlp_lens_publicrest_v1_LensField_descriptor =
                getDescriptor().getMessageTypes().get(3);
        internal_static_tableau_nlp_lens_publicrest_v1_LensField_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_LensField_descriptor,
                new String[] { "GraphId", "CustomLabel", "CustomDescription", "FieldSynonyms", "InheritedFieldSynonyms", "ValueSynonyms", "InheritedValueSynonyms", });
        internal_static_tableau_nlp_lens_publicrest_v1_ValueSynonym_descriptor =
                getDescriptor().getMessageTypes().get(4);
        internal_static_tableau_nlp_lens_publicrest_v1_ValueSynonym_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_ValueSynonym_descriptor,
                new String[] { "Value", "Synonyms", });
        internal_static_tableau_nlp_lens_publicrest_v1_CreateLensRequest_descriptor =
                getDescriptor().getMessageTypes().get(5);
        internal_static_tableau_nlp_lens_publicrest_v1_CreateLensRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_CreateLensRequest_descriptor,
                new String[] { "Name", "DatasourceId", "ProjectId", "Description", "IsFeedbackEnabled", "Fields", });
        internal_static_tableau_nlp_lens_publicrest_v1_FieldDetail_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_tableau_nlp_lens_publicrest_v1_FieldDetail_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_FieldDetail_descriptor,
                new String[] { "GraphId", "CustomLabel", "CustomDescription", "FieldSynonyms", "ValueSynonyms", });
        internal_static_tableau_nlp_lens_publicrest_v1_CreateLensResponse_descriptor =
                getDescriptor().getMessageTypes().get(7);
        internal_static_tableau_nlp_lens_publicrest_v1_CreateLensResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_CreateLensResponse_descriptor,
                new String[] { "Lens", });
        internal_static_tableau_nlp_lens_publicrest_v1_ImportLensRequest_descriptor =
                getDescriptor().getMessageTypes().get(8);
        internal_static_tableau_nlp_lens_publicrest_v1_ImportLensRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_ImportLensRequest_descriptor,
                new String[] { "Lens", "LensTransformations", });
        internal_static_tableau_nlp_lens_publicrest_v1_LensTransformation_descriptor =
                getDescriptor().getMessageTypes().get(9);
        internal_static_tableau_nlp_lens_publicrest_v1_LensTransformation_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_LensTransformation_descriptor,
                new String[] { "Name", "Description", "DatasourceId", "ProjectId", "OwnerId", });
        internal_static_tableau_nlp_lens_publicrest_v1_ImportLensResponse_descriptor =
                getDescriptor().getMessageTypes().get(10);
        internal_static_tableau_nlp_lens_publicrest_v1_ImportLensResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_tableau_nlp_lens_publicrest_v1_ImportLensResponse_descriptor,
                new String[] { "Lens", });
        ExtensionRegistry registry = ExtensionRegistry.newInstance();
        registry.add(AnnotationsProtobuf.grpc);
        registry.add(AnnotationsProtobuf.openApiField);
        registry.add(AnnotationsProtobuf.openApiMethod);
        registry.add(AnnotationsProtobuf.rest);
        Descriptors.FileDescriptor
                .internalUpdateFileDescriptor(descriptor, registry);
        WrappersProto.getDescriptor();
        AnnotationsProtobuf.getDescriptor();
    }
}
