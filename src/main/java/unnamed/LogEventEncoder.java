/*
 * Singleton Firebase ObjectEncoder that writes a zzfs event as 48 named fields, each described by
 * a static FieldDescriptor. The static initializer builds every descriptor from its field name and
 * a property taken from a fresh zzag given a distinct number, then creates INSTANCE last. encode
 * reads those descriptors in declaration order. It passes the event's zza(), zzb() and zzc()
 * values for systemInfo, eventName and inputImageConstructionLogEvent, and a literal null for the
 * other 45. Adding a field therefore takes three matching edits: a declaration, a build step in
 * the static block with an unused number, and an add call in encode.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_common.zzag;
import com.google.android.gms.internal.mlkit_vision_common.zzfs;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class LogEventEncoder implements ObjectEncoder<zzfs> {
    /**
     * Shared instance created at the end of the static block. The class holds only static final
     * fields, so one object serves every encode call without per-call state.
     */
    public static final LogEventEncoder INSTANCE;

    /**
     * Each descriptor is assigned exactly once in the static block and then read by every encode
     * call. systemInfo and eventName are two of the three descriptors that carry data from the
     * event; the third is inputImageConstructionLogEvent.
     */
    public static final FieldDescriptor systemInfoDescriptor;
    public static final FieldDescriptor eventNameDescriptor;
    /**
     * isThickClient is declared third, right after the two event-backed fields, yet encode always
     * passes null for it, and its number, 37, is far from its neighbors'.
     */
    public static final FieldDescriptor isThickClientDescriptor;
    /**
     * The model-download descriptor and the three custom-model descriptors lead the null-only
     * event-type fields, both in these declarations and in encode.
     */
    public static final FieldDescriptor modelDownloadLogEventDescriptor;
    public static final FieldDescriptor customModelLoadLogEventDescriptor;
    public static final FieldDescriptor customModelInferenceLogEventDescriptor;
    public static final FieldDescriptor customModelCreateLogEventDescriptor;
    /**
     * The fourteen on-device descriptors, from face detection through translation, are all written
     * as null by encode.
     */
    public static final FieldDescriptor onDeviceFaceDetectionLogEventDescriptor;
    public static final FieldDescriptor onDeviceTextDetectionLogEventDescriptor;
    public static final FieldDescriptor onDeviceBarcodeDetectionLogEventDescriptor;
    public static final FieldDescriptor onDeviceImageLabelCreateLogEventDescriptor;
    public static final FieldDescriptor onDeviceImageLabelLoadLogEventDescriptor;
    public static final FieldDescriptor onDeviceImageLabelDetectionLogEventDescriptor;
    public static final FieldDescriptor onDeviceObjectCreateLogEventDescriptor;
    public static final FieldDescriptor onDeviceObjectLoadLogEventDescriptor;
    public static final FieldDescriptor onDeviceObjectInferenceLogEventDescriptor;
    public static final FieldDescriptor onDevicePoseDetectionLogEventDescriptor;
    public static final FieldDescriptor onDeviceSegmentationLogEventDescriptor;
    public static final FieldDescriptor onDeviceSmartReplyLogEventDescriptor;
    public static final FieldDescriptor onDeviceLanguageIdentificationLogEventDescriptor;
    public static final FieldDescriptor onDeviceTranslationLogEventDescriptor;
    /**
     * The ten cloud descriptors, from face detection through web search, are likewise null-only in
     * encode.
     */
    public static final FieldDescriptor cloudFaceDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudCropHintDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudDocumentTextDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudImagePropertiesDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudImageLabelDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudLandmarkDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudLogoDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudSafeSearchDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudTextDetectionLogEventDescriptor;
    public static final FieldDescriptor cloudWebSearchDetectionLogEventDescriptor;
    /**
     * The AutoML, model-downloaded and delete-model descriptors sit between the cloud and
     * aggregated groups and are also written as null.
     */
    public static final FieldDescriptor automlImageLabelingCreateLogEventDescriptor;
    public static final FieldDescriptor automlImageLabelingLoadLogEventDescriptor;
    public static final FieldDescriptor automlImageLabelingInferenceLogEventDescriptor;
    public static final FieldDescriptor isModelDownloadedLogEventDescriptor;
    public static final FieldDescriptor deleteModelLogEventDescriptor;
    /**
     * encode writes all nine aggregated descriptors as null.
     */
    public static final FieldDescriptor aggregatedAutomlImageLabelingInferenceLogEventDescriptor;
    public static final FieldDescriptor aggregatedCustomModelInferenceLogEventDescriptor;
    public static final FieldDescriptor aggregatedOnDeviceFaceDetectionLogEventDescriptor;
    public static final FieldDescriptor aggregatedOnDeviceBarcodeDetectionLogEventDescriptor;
    public static final FieldDescriptor aggregatedOnDeviceImageLabelDetectionLogEventDescriptor;
    public static final FieldDescriptor aggregatedOnDeviceObjectInferenceLogEventDescriptor;
    public static final FieldDescriptor aggregatedOnDeviceTextDetectionLogEventDescriptor;
    public static final FieldDescriptor aggregatedOnDevicePoseDetectionLogEventDescriptor;
    public static final FieldDescriptor aggregatedOnDeviceSegmentationLogEventDescriptor;
    public static final FieldDescriptor remoteConfigLogEventDescriptor;
    /**
     * inputImageConstructionLogEvent is the only event-backed descriptor declared after the
     * null-only block, so its add call sits near the end of encode.
     */
    public static final FieldDescriptor inputImageConstructionLogEventDescriptor;
    /**
     * leakedHandleEvent closes both the declarations and the adds in encode, and it is always
     * written as null.
     */
    public static final FieldDescriptor leakedHandleEventDescriptor;

    @Override
    public final void encode(zzfs o, ObjectEncoderContext o2) throws IOException {
        // Both casts are to the parameters' own declared types, so they only rename the arguments
        // for the calls below.
        zzfs event = (zzfs)o;
        ObjectEncoderContext context = (ObjectEncoderContext)o2;
        // systemInfo takes zza() and eventName takes zzb(). These two and zzc() further down are
        // the only values read from the event.
        context.add(systemInfoDescriptor, event.zza());
        context.add(eventNameDescriptor, event.zzb());
        // The 44 consecutive descriptors from isThickClient through remoteConfigLogEvent are
        // written with a literal null, so their output depends only on how the context handles
        // null.
        context.add(isThickClientDescriptor, null);
        context.add(modelDownloadLogEventDescriptor, null);
        context.add(customModelLoadLogEventDescriptor, null);
        context.add(customModelInferenceLogEventDescriptor, null);
        context.add(customModelCreateLogEventDescriptor, null);
        // The on-device adds follow declaration order, which interleaves numbers such as 5, 48 and
        // 18 instead of sorting them.
        context.add(onDeviceFaceDetectionLogEventDescriptor, null);
        context.add(onDeviceTextDetectionLogEventDescriptor, null);
        context.add(onDeviceBarcodeDetectionLogEventDescriptor, null);
        context.add(onDeviceImageLabelCreateLogEventDescriptor, null);
        context.add(onDeviceImageLabelLoadLogEventDescriptor, null);
        context.add(onDeviceImageLabelDetectionLogEventDescriptor, null);
        context.add(onDeviceObjectCreateLogEventDescriptor, null);
        context.add(onDeviceObjectLoadLogEventDescriptor, null);
        context.add(onDeviceObjectInferenceLogEventDescriptor, null);
        context.add(onDevicePoseDetectionLogEventDescriptor, null);
        context.add(onDeviceSegmentationLogEventDescriptor, null);
        context.add(onDeviceSmartReplyLogEventDescriptor, null);
        context.add(onDeviceLanguageIdentificationLogEventDescriptor, null);
        context.add(onDeviceTranslationLogEventDescriptor, null);
        // The cloud adds come next, and here declaration order and number order coincide.
        context.add(cloudFaceDetectionLogEventDescriptor, null);
        context.add(cloudCropHintDetectionLogEventDescriptor, null);
        context.add(cloudDocumentTextDetectionLogEventDescriptor, null);
        context.add(cloudImagePropertiesDetectionLogEventDescriptor, null);
        context.add(cloudImageLabelDetectionLogEventDescriptor, null);
        context.add(cloudLandmarkDetectionLogEventDescriptor, null);
        context.add(cloudLogoDetectionLogEventDescriptor, null);
        context.add(cloudSafeSearchDetectionLogEventDescriptor, null);
        context.add(cloudTextDetectionLogEventDescriptor, null);
        context.add(cloudWebSearchDetectionLogEventDescriptor, null);
        // The AutoML and model-state adds keep the same order as the field list.
        context.add(automlImageLabelingCreateLogEventDescriptor, null);
        context.add(automlImageLabelingLoadLogEventDescriptor, null);
        context.add(automlImageLabelingInferenceLogEventDescriptor, null);
        context.add(isModelDownloadedLogEventDescriptor, null);
        context.add(deleteModelLogEventDescriptor, null);
        // The nine aggregated adds run in declaration order, with AutoML first and segmentation
        // last.
        context.add(aggregatedAutomlImageLabelingInferenceLogEventDescriptor, null);
        context.add(aggregatedCustomModelInferenceLogEventDescriptor, null);
        context.add(aggregatedOnDeviceFaceDetectionLogEventDescriptor, null);
        context.add(aggregatedOnDeviceBarcodeDetectionLogEventDescriptor, null);
        context.add(aggregatedOnDeviceImageLabelDetectionLogEventDescriptor, null);
        context.add(aggregatedOnDeviceObjectInferenceLogEventDescriptor, null);
        context.add(aggregatedOnDeviceTextDetectionLogEventDescriptor, null);
        context.add(aggregatedOnDevicePoseDetectionLogEventDescriptor, null);
        context.add(aggregatedOnDeviceSegmentationLogEventDescriptor, null);
        // remoteConfigLogEvent is the last null in the run; inputImageConstructionLogEvent then
        // breaks it with the event's zzc() value.
        context.add(remoteConfigLogEventDescriptor, null);
        context.add(inputImageConstructionLogEventDescriptor, event.zzc());
        // leakedHandleEvent is written last, again with null, so the final call on the context
        // never depends on the event.
        context.add(leakedHandleEventDescriptor, null);
    }

    static {
        // Every descriptor is built with the same four steps: a FieldDescriptor.Builder for the
        // field name, a new zzag, one zza call with the field's number, and build() with zzb()'s
        // result attached as a property. systemInfo gets 1 here and eventName gets 2 below.
        // Copying this pattern with a new zzag is how a field is added.
        FieldDescriptor.Builder builder = FieldDescriptor.builder("systemInfo");
        zzag property = new zzag();
        property.zza(1);
        // Each builder is used once and then dropped; only the built descriptor is kept in the
        // static field.
        systemInfoDescriptor = builder.withProperty(property.zzb()).build();
        FieldDescriptor.Builder builder2 = FieldDescriptor.builder("eventName");
        zzag property2 = new zzag();
        property2.zza(2);
        eventNameDescriptor = builder2.withProperty(property2.zzb()).build();
        // isThickClient gets 37, the first number out of sequence. From here on, number order and
        // declaration order diverge, and because encode follows declaration order, these numbers
        // play no part in when a field is written.
        FieldDescriptor.Builder builder3 = FieldDescriptor.builder("isThickClient");
        zzag property3 = new zzag();
        property3.zza(37);
        isThickClientDescriptor = builder3.withProperty(property3.zzb()).build();
        // Model download takes 3, custom-model load 20, inference 4 and create 29, so the
        // custom-model numbers are scattered rather than contiguous.
        FieldDescriptor.Builder builder4 = FieldDescriptor.builder("modelDownloadLogEvent");
        zzag property4 = new zzag();
        property4.zza(3);
        modelDownloadLogEventDescriptor = builder4.withProperty(property4.zzb()).build();
        FieldDescriptor.Builder builder5 = FieldDescriptor.builder("customModelLoadLogEvent");
        zzag property5 = new zzag();
        property5.zza(20);
        customModelLoadLogEventDescriptor = builder5.withProperty(property5.zzb()).build();
        FieldDescriptor.Builder builder6 = FieldDescriptor.builder("customModelInferenceLogEvent");
        zzag property6 = new zzag();
        property6.zza(4);
        customModelInferenceLogEventDescriptor = builder6.withProperty(property6.zzb()).build();
        FieldDescriptor.Builder builder7 = FieldDescriptor.builder("customModelCreateLogEvent");
        zzag property7 = new zzag();
        property7.zza(29);
        customModelCreateLogEventDescriptor = builder7.withProperty(property7.zzb()).build();
        // Face, text and barcode detection on device take 5, 6 and 7, continuing the run begun by
        // model download's 3 and inference's 4.
        FieldDescriptor.Builder builder8 = FieldDescriptor.builder("onDeviceFaceDetectionLogEvent");
        zzag property8 = new zzag();
        property8.zza(5);
        onDeviceFaceDetectionLogEventDescriptor = builder8.withProperty(property8.zzb()).build();
        FieldDescriptor.Builder builder9 = FieldDescriptor.builder("onDeviceTextDetectionLogEvent");
        zzag property9 = new zzag();
        property9.zza(6);
        onDeviceTextDetectionLogEventDescriptor = builder9.withProperty(property9.zzb()).build();
        FieldDescriptor.Builder builder10 = FieldDescriptor.builder("onDeviceBarcodeDetectionLogEvent");
        zzag property10 = new zzag();
        property10.zza(7);
        onDeviceBarcodeDetectionLogEventDescriptor = builder10.withProperty(property10.zzb()).build();
        // Image-label create and load take 48 and 49, among the highest numbers, while image-label
        // detection keeps 18.
        FieldDescriptor.Builder builder11 = FieldDescriptor.builder("onDeviceImageLabelCreateLogEvent");
        zzag property11 = new zzag();
        property11.zza(48);
        onDeviceImageLabelCreateLogEventDescriptor = builder11.withProperty(property11.zzb()).build();
        FieldDescriptor.Builder builder12 = FieldDescriptor.builder("onDeviceImageLabelLoadLogEvent");
        zzag property12 = new zzag();
        property12.zza(49);
        onDeviceImageLabelLoadLogEventDescriptor = builder12.withProperty(property12.zzb()).build();
        FieldDescriptor.Builder builder13 = FieldDescriptor.builder("onDeviceImageLabelDetectionLogEvent");
        zzag property13 = new zzag();
        property13.zza(18);
        onDeviceImageLabelDetectionLogEventDescriptor = builder13.withProperty(property13.zzb()).build();
        // Object create, load and inference take the consecutive numbers 26, 27 and 28.
        FieldDescriptor.Builder builder14 = FieldDescriptor.builder("onDeviceObjectCreateLogEvent");
        zzag property14 = new zzag();
        property14.zza(26);
        onDeviceObjectCreateLogEventDescriptor = builder14.withProperty(property14.zzb()).build();
        FieldDescriptor.Builder builder15 = FieldDescriptor.builder("onDeviceObjectLoadLogEvent");
        zzag property15 = new zzag();
        property15.zza(27);
        onDeviceObjectLoadLogEventDescriptor = builder15.withProperty(property15.zzb()).build();
        FieldDescriptor.Builder builder16 = FieldDescriptor.builder("onDeviceObjectInferenceLogEvent");
        zzag property16 = new zzag();
        property16.zza(28);
        onDeviceObjectInferenceLogEventDescriptor = builder16.withProperty(property16.zzb()).build();
        // Pose and segmentation take 44 and 45; their aggregated descriptors further down take 46
        // and 47.
        FieldDescriptor.Builder builder17 = FieldDescriptor.builder("onDevicePoseDetectionLogEvent");
        zzag property17 = new zzag();
        property17.zza(44);
        onDevicePoseDetectionLogEventDescriptor = builder17.withProperty(property17.zzb()).build();
        FieldDescriptor.Builder builder18 = FieldDescriptor.builder("onDeviceSegmentationLogEvent");
        zzag property18 = new zzag();
        property18.zza(45);
        onDeviceSegmentationLogEventDescriptor = builder18.withProperty(property18.zzb()).build();
        // Smart reply, language identification and translation take 19, 21 and 22, skipping 20,
        // which custom-model load already holds.
        FieldDescriptor.Builder builder19 = FieldDescriptor.builder("onDeviceSmartReplyLogEvent");
        zzag property19 = new zzag();
        property19.zza(19);
        onDeviceSmartReplyLogEventDescriptor = builder19.withProperty(property19.zzb()).build();
        FieldDescriptor.Builder builder20 = FieldDescriptor.builder("onDeviceLanguageIdentificationLogEvent");
        zzag property20 = new zzag();
        property20.zza(21);
        onDeviceLanguageIdentificationLogEventDescriptor = builder20.withProperty(property20.zzb()).build();
        FieldDescriptor.Builder builder21 = FieldDescriptor.builder("onDeviceTranslationLogEvent");
        zzag property21 = new zzag();
        property21.zza(22);
        onDeviceTranslationLogEventDescriptor = builder21.withProperty(property21.zzb()).build();
        // The ten cloud descriptors take 8 through 17 in declaration order, the one stretch where
        // both orders match.
        FieldDescriptor.Builder builder22 = FieldDescriptor.builder("cloudFaceDetectionLogEvent");
        zzag property22 = new zzag();
        property22.zza(8);
        cloudFaceDetectionLogEventDescriptor = builder22.withProperty(property22.zzb()).build();
        FieldDescriptor.Builder builder23 = FieldDescriptor.builder("cloudCropHintDetectionLogEvent");
        zzag property23 = new zzag();
        property23.zza(9);
        cloudCropHintDetectionLogEventDescriptor = builder23.withProperty(property23.zzb()).build();
        FieldDescriptor.Builder builder24 = FieldDescriptor.builder("cloudDocumentTextDetectionLogEvent");
        zzag property24 = new zzag();
        property24.zza(10);
        cloudDocumentTextDetectionLogEventDescriptor = builder24.withProperty(property24.zzb()).build();
        FieldDescriptor.Builder builder25 = FieldDescriptor.builder("cloudImagePropertiesDetectionLogEvent");
        zzag property25 = new zzag();
        property25.zza(11);
        cloudImagePropertiesDetectionLogEventDescriptor = builder25.withProperty(property25.zzb()).build();
        FieldDescriptor.Builder builder26 = FieldDescriptor.builder("cloudImageLabelDetectionLogEvent");
        zzag property26 = new zzag();
        property26.zza(12);
        cloudImageLabelDetectionLogEventDescriptor = builder26.withProperty(property26.zzb()).build();
        FieldDescriptor.Builder builder27 = FieldDescriptor.builder("cloudLandmarkDetectionLogEvent");
        zzag property27 = new zzag();
        property27.zza(13);
        cloudLandmarkDetectionLogEventDescriptor = builder27.withProperty(property27.zzb()).build();
        FieldDescriptor.Builder builder28 = FieldDescriptor.builder("cloudLogoDetectionLogEvent");
        zzag property28 = new zzag();
        property28.zza(14);
        cloudLogoDetectionLogEventDescriptor = builder28.withProperty(property28.zzb()).build();
        FieldDescriptor.Builder builder29 = FieldDescriptor.builder("cloudSafeSearchDetectionLogEvent");
        zzag property29 = new zzag();
        property29.zza(15);
        cloudSafeSearchDetectionLogEventDescriptor = builder29.withProperty(property29.zzb()).build();
        FieldDescriptor.Builder builder30 = FieldDescriptor.builder("cloudTextDetectionLogEvent");
        zzag property30 = new zzag();
        property30.zza(16);
        cloudTextDetectionLogEventDescriptor = builder30.withProperty(property30.zzb()).build();
        FieldDescriptor.Builder builder31 = FieldDescriptor.builder("cloudWebSearchDetectionLogEvent");
        zzag property31 = new zzag();
        property31.zza(17);
        cloudWebSearchDetectionLogEventDescriptor = builder31.withProperty(property31.zzb()).build();
        // AutoML create, load and inference take 23, 24 and 25.
        FieldDescriptor.Builder builder32 = FieldDescriptor.builder("automlImageLabelingCreateLogEvent");
        zzag property32 = new zzag();
        property32.zza(23);
        automlImageLabelingCreateLogEventDescriptor = builder32.withProperty(property32.zzb()).build();
        FieldDescriptor.Builder builder33 = FieldDescriptor.builder("automlImageLabelingLoadLogEvent");
        zzag property33 = new zzag();
        property33.zza(24);
        automlImageLabelingLoadLogEventDescriptor = builder33.withProperty(property33.zzb()).build();
        FieldDescriptor.Builder builder34 = FieldDescriptor.builder("automlImageLabelingInferenceLogEvent");
        zzag property34 = new zzag();
        property34.zza(25);
        automlImageLabelingInferenceLogEventDescriptor = builder34.withProperty(property34.zzb()).build();
        // Model-downloaded and delete-model take 39 and 40; no descriptor in this class takes 38.
        FieldDescriptor.Builder builder35 = FieldDescriptor.builder("isModelDownloadedLogEvent");
        zzag property35 = new zzag();
        property35.zza(39);
        isModelDownloadedLogEventDescriptor = builder35.withProperty(property35.zzb()).build();
        FieldDescriptor.Builder builder36 = FieldDescriptor.builder("deleteModelLogEvent");
        zzag property36 = new zzag();
        property36.zza(40);
        deleteModelLogEventDescriptor = builder36.withProperty(property36.zzb()).build();
        // The first seven aggregated descriptors take 30 through 36 in order, and pose and
        // segmentation then jump to 46 and 47.
        FieldDescriptor.Builder builder37 = FieldDescriptor.builder("aggregatedAutomlImageLabelingInferenceLogEvent");
        zzag property37 = new zzag();
        property37.zza(30);
        aggregatedAutomlImageLabelingInferenceLogEventDescriptor = builder37.withProperty(property37.zzb()).build();
        FieldDescriptor.Builder builder38 = FieldDescriptor.builder("aggregatedCustomModelInferenceLogEvent");
        zzag property38 = new zzag();
        property38.zza(31);
        aggregatedCustomModelInferenceLogEventDescriptor = builder38.withProperty(property38.zzb()).build();
        FieldDescriptor.Builder builder39 = FieldDescriptor.builder("aggregatedOnDeviceFaceDetectionLogEvent");
        zzag property39 = new zzag();
        property39.zza(32);
        aggregatedOnDeviceFaceDetectionLogEventDescriptor = builder39.withProperty(property39.zzb()).build();
        FieldDescriptor.Builder builder40 = FieldDescriptor.builder("aggregatedOnDeviceBarcodeDetectionLogEvent");
        zzag property40 = new zzag();
        property40.zza(33);
        aggregatedOnDeviceBarcodeDetectionLogEventDescriptor = builder40.withProperty(property40.zzb()).build();
        FieldDescriptor.Builder builder41 = FieldDescriptor.builder("aggregatedOnDeviceImageLabelDetectionLogEvent");
        zzag property41 = new zzag();
        property41.zza(34);
        aggregatedOnDeviceImageLabelDetectionLogEventDescriptor = builder41.withProperty(property41.zzb()).build();
        FieldDescriptor.Builder builder42 = FieldDescriptor.builder("aggregatedOnDeviceObjectInferenceLogEvent");
        zzag property42 = new zzag();
        property42.zza(35);
        aggregatedOnDeviceObjectInferenceLogEventDescriptor = builder42.withProperty(property42.zzb()).build();
        FieldDescriptor.Builder builder43 = FieldDescriptor.builder("aggregatedOnDeviceTextDetectionLogEvent");
        zzag property43 = new zzag();
        property43.zza(36);
        aggregatedOnDeviceTextDetectionLogEventDescriptor = builder43.withProperty(property43.zzb()).build();
        FieldDescriptor.Builder builder44 = FieldDescriptor.builder("aggregatedOnDevicePoseDetectionLogEvent");
        zzag property44 = new zzag();
        property44.zza(46);
        aggregatedOnDevicePoseDetectionLogEventDescriptor = builder44.withProperty(property44.zzb()).build();
        FieldDescriptor.Builder builder45 = FieldDescriptor.builder("aggregatedOnDeviceSegmentationLogEvent");
        zzag property45 = new zzag();
        property45.zza(47);
        aggregatedOnDeviceSegmentationLogEventDescriptor = builder45.withProperty(property45.zzb()).build();
        // Remote config takes 42; neither 41 nor 43 is assigned to any descriptor.
        FieldDescriptor.Builder builder46 = FieldDescriptor.builder("remoteConfigLogEvent");
        zzag property46 = new zzag();
        property46.zza(42);
        remoteConfigLogEventDescriptor = builder46.withProperty(property46.zzb()).build();
        // Input image construction takes 50 and is the third descriptor that encode fills from the
        // event.
        FieldDescriptor.Builder builder47 = FieldDescriptor.builder("inputImageConstructionLogEvent");
        zzag property47 = new zzag();
        property47.zza(50);
        inputImageConstructionLogEventDescriptor = builder47.withProperty(property47.zzb()).build();
        // Leaked handle takes 51, the highest number. Across all 48 build steps every number is
        // distinct, and the values up to 51 left unassigned are 38, 41 and 43. A new field keeps
        // that property by taking one of those or 52 and above.
        FieldDescriptor.Builder builder48 = FieldDescriptor.builder("leakedHandleEvent");
        zzag property48 = new zzag();
        property48.zza(51);
        leakedHandleEventDescriptor = builder48.withProperty(property48.zzb()).build();
        // INSTANCE is assigned after every descriptor, so code that obtains the shared encoder
        // after class initialization finds all 48 descriptors that encode reads already set.
        INSTANCE = new LogEventEncoder();
    }
}
