/*
 * Turns a zzjb log event into fields on a Firebase ObjectEncoderContext, writing forty-eight named
 * entries per call. The static initializer builds one FieldDescriptor per entry, each carrying a
 * property made by a fresh zzdi set to its own integer. encode then adds a value for every
 * descriptor in a fixed order. Five entries take values read from the event and every other entry
 * receives an explicit null. The encoder has no instance fields, so the single INSTANCE can serve
 * every call, and the descriptors are created once when the class is initialized.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdi;
import com.google.android.gms.internal.mlkit_vision_barcode.zzjb;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

/**
 * Implements ObjectEncoder for zzjb so it can be registered for that type with the Firebase
 * encoders API; encode depends only on its two arguments and the static descriptors.
 */
public final class MlKitLogEventEncoder implements ObjectEncoder<zzjb> {
   /**
    * Created during class initialization before the static block below runs, because static field
    * initializers and static blocks execute in textual order. At that moment every descriptor is
    * still null, which does not matter here because nothing reads the descriptors until encode is
    * called after initialization has completed.
    */
   public static final MlKitLogEventEncoder INSTANCE = new MlKitLogEventEncoder();
   /**
    * The forty-eight descriptors below are public, final and assigned once in the static block.
    * The name string given to each builder matches its field name, so a context that keys output
    * by descriptor name uses exactly these identifiers.
    */
   public static final FieldDescriptor systemInfo;
   public static final FieldDescriptor eventName;
   /**
    * Added third in encode even though its property integer, 37, is larger than those of the
    * descriptors added right after it. The sequence of add calls, not the integers, decides the
    * order in which the context receives fields.
    */
   public static final FieldDescriptor isThickClient;
   public static final FieldDescriptor modelDownloadLogEvent;
   public static final FieldDescriptor customModelLoadLogEvent;
   public static final FieldDescriptor customModelInferenceLogEvent;
   public static final FieldDescriptor customModelCreateLogEvent;
   public static final FieldDescriptor onDeviceFaceDetectionLogEvent;
   public static final FieldDescriptor onDeviceTextDetectionLogEvent;
   /**
    * One of only two event slots, with aggregatedOnDeviceBarcodeDetectionLogEvent, that encode
    * fills from the event rather than with null.
    */
   public static final FieldDescriptor onDeviceBarcodeDetectionLogEvent;
   public static final FieldDescriptor onDeviceImageLabelCreateLogEvent;
   public static final FieldDescriptor onDeviceImageLabelLoadLogEvent;
   public static final FieldDescriptor onDeviceImageLabelDetectionLogEvent;
   public static final FieldDescriptor onDeviceObjectCreateLogEvent;
   public static final FieldDescriptor onDeviceObjectLoadLogEvent;
   public static final FieldDescriptor onDeviceObjectInferenceLogEvent;
   public static final FieldDescriptor onDevicePoseDetectionLogEvent;
   public static final FieldDescriptor onDeviceSegmentationLogEvent;
   public static final FieldDescriptor onDeviceSmartReplyLogEvent;
   public static final FieldDescriptor onDeviceLanguageIdentificationLogEvent;
   public static final FieldDescriptor onDeviceTranslationLogEvent;
   public static final FieldDescriptor cloudFaceDetectionLogEvent;
   public static final FieldDescriptor cloudCropHintDetectionLogEvent;
   public static final FieldDescriptor cloudDocumentTextDetectionLogEvent;
   public static final FieldDescriptor cloudImagePropertiesDetectionLogEvent;
   public static final FieldDescriptor cloudImageLabelDetectionLogEvent;
   public static final FieldDescriptor cloudLandmarkDetectionLogEvent;
   public static final FieldDescriptor cloudLogoDetectionLogEvent;
   public static final FieldDescriptor cloudSafeSearchDetectionLogEvent;
   public static final FieldDescriptor cloudTextDetectionLogEvent;
   public static final FieldDescriptor cloudWebSearchDetectionLogEvent;
   public static final FieldDescriptor automlImageLabelingCreateLogEvent;
   public static final FieldDescriptor automlImageLabelingLoadLogEvent;
   public static final FieldDescriptor automlImageLabelingInferenceLogEvent;
   public static final FieldDescriptor isModelDownloadedLogEvent;
   public static final FieldDescriptor deleteModelLogEvent;
   public static final FieldDescriptor aggregatedAutomlImageLabelingInferenceLogEvent;
   public static final FieldDescriptor aggregatedCustomModelInferenceLogEvent;
   public static final FieldDescriptor aggregatedOnDeviceFaceDetectionLogEvent;
   /**
    * Paired with onDeviceBarcodeDetectionLogEvent: encode fills it from logEvent.zze(), while the
    * neighbouring aggregated descriptors always receive null.
    */
   public static final FieldDescriptor aggregatedOnDeviceBarcodeDetectionLogEvent;
   public static final FieldDescriptor aggregatedOnDeviceImageLabelDetectionLogEvent;
   public static final FieldDescriptor aggregatedOnDeviceObjectInferenceLogEvent;
   public static final FieldDescriptor aggregatedOnDeviceTextDetectionLogEvent;
   public static final FieldDescriptor aggregatedOnDevicePoseDetectionLogEvent;
   public static final FieldDescriptor aggregatedOnDeviceSegmentationLogEvent;
   public static final FieldDescriptor remoteConfigLogEvent;
   public static final FieldDescriptor inputImageConstructionLogEvent;
   /**
    * Last descriptor both declared and added; its property integer, 51, is the highest in this
    * class.
    */
   public static final FieldDescriptor leakedHandleEvent;

   // Only system info, event name, client type and the barcode detection events carry values; all other fields are written as null.
   @Override
   public final void encode(zzjb event, ObjectEncoderContext objectEncoderContext) throws IOException {
      // The casts target the types the parameters already have, so logEvent and
      // objectEncoderContext2 refer to the same objects as event and objectEncoderContext. A null
      // event makes the logEvent.zza() call on the next line throw NullPointerException before any
      // add runs, because arguments are evaluated before the call.
      zzjb logEvent = (zzjb) event;
      ObjectEncoderContext objectEncoderContext2 = (ObjectEncoderContext) objectEncoderContext;
      // Each add may throw IOException, which propagates out of encode unchanged, so no later add
      // in this method runs after a failure. The three leading values are read through zza, zzb
      // and zzc in that order.
      objectEncoderContext2.add(systemInfo, logEvent.zza());
      objectEncoderContext2.add(eventName, logEvent.zzb());
      objectEncoderContext2.add(isThickClient, logEvent.zzc());
      // The null goes through add(FieldDescriptor, Object), so how an absent value appears in the
      // output is decided by the context implementation rather than here.
      objectEncoderContext2.add(modelDownloadLogEvent, (Object) null);
      objectEncoderContext2.add(customModelLoadLogEvent, (Object) null);
      objectEncoderContext2.add(customModelInferenceLogEvent, (Object) null);
      objectEncoderContext2.add(customModelCreateLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceFaceDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceTextDetectionLogEvent, (Object) null);
      // The value from logEvent.zzd() is passed as-is, null or not, and the context encodes it
      // with whatever encoder it holds for that value's runtime type.
      objectEncoderContext2.add(onDeviceBarcodeDetectionLogEvent, logEvent.zzd());
      objectEncoderContext2.add(onDeviceImageLabelCreateLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceImageLabelLoadLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceImageLabelDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceObjectCreateLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceObjectLoadLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceObjectInferenceLogEvent, (Object) null);
      objectEncoderContext2.add(onDevicePoseDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceSegmentationLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceSmartReplyLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceLanguageIdentificationLogEvent, (Object) null);
      objectEncoderContext2.add(onDeviceTranslationLogEvent, (Object) null);
      objectEncoderContext2.add(cloudFaceDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudCropHintDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudDocumentTextDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudImagePropertiesDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudImageLabelDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudLandmarkDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudLogoDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudSafeSearchDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudTextDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(cloudWebSearchDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(automlImageLabelingCreateLogEvent, (Object) null);
      objectEncoderContext2.add(automlImageLabelingLoadLogEvent, (Object) null);
      objectEncoderContext2.add(automlImageLabelingInferenceLogEvent, (Object) null);
      objectEncoderContext2.add(isModelDownloadedLogEvent, (Object) null);
      objectEncoderContext2.add(deleteModelLogEvent, (Object) null);
      objectEncoderContext2.add(aggregatedAutomlImageLabelingInferenceLogEvent, (Object) null);
      objectEncoderContext2.add(aggregatedCustomModelInferenceLogEvent, (Object) null);
      objectEncoderContext2.add(aggregatedOnDeviceFaceDetectionLogEvent, (Object) null);
      // Second and last slot filled from the event, via logEvent.zze(); the eight adds after it
      // all pass null.
      objectEncoderContext2.add(aggregatedOnDeviceBarcodeDetectionLogEvent, logEvent.zze());
      objectEncoderContext2.add(aggregatedOnDeviceImageLabelDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(aggregatedOnDeviceObjectInferenceLogEvent, (Object) null);
      objectEncoderContext2.add(aggregatedOnDeviceTextDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(aggregatedOnDevicePoseDetectionLogEvent, (Object) null);
      objectEncoderContext2.add(aggregatedOnDeviceSegmentationLogEvent, (Object) null);
      objectEncoderContext2.add(remoteConfigLogEvent, (Object) null);
      objectEncoderContext2.add(inputImageConstructionLogEvent, (Object) null);
      // Final add. The forty-eight add calls follow the declaration order of the fields and use
      // each descriptor exactly once, so adding a descriptor means adding both a stanza in the
      // static block and a call here.
      objectEncoderContext2.add(leakedHandleEvent, (Object) null);
   }

   static {
      // Runs once when the class is initialized, after INSTANCE is already set. Each of the
      // forty-eight stanzas builds a descriptor in three steps: start a builder with the field
      // name, configure a fresh zzdi with one integer, and pass the annotation returned by its zzb
      // to withProperty before calling build.
      FieldDescriptor.Builder builder = FieldDescriptor.builder("systemInfo");
      // A new zzdi is created for every descriptor rather than reused, so each zzb call is made on
      // an object given exactly one integer.
      zzdi property = new zzdi();
      property.zza(1);
      systemInfo = builder.withProperty(property.zzb()).build();
      FieldDescriptor.Builder builder2 = FieldDescriptor.builder("eventName");
      zzdi property2 = new zzdi();
      property2.zza(2);
      eventName = builder2.withProperty(property2.zzb()).build();
      FieldDescriptor.Builder builder3 = FieldDescriptor.builder("isThickClient");
      zzdi property3 = new zzdi();
      // The integers do not follow declaration order: systemInfo and eventName take 1 and 2,
      // isThickClient takes 37, and modelDownloadLogEvent drops back to 3. Across all forty-eight
      // stanzas no integer repeats and every value lies between 1 and 51.
      property3.zza(37);
      isThickClient = builder3.withProperty(property3.zzb()).build();
      FieldDescriptor.Builder builder4 = FieldDescriptor.builder("modelDownloadLogEvent");
      zzdi property4 = new zzdi();
      property4.zza(3);
      modelDownloadLogEvent = builder4.withProperty(property4.zzb()).build();
      FieldDescriptor.Builder builder5 = FieldDescriptor.builder("customModelLoadLogEvent");
      zzdi property5 = new zzdi();
      property5.zza(20);
      customModelLoadLogEvent = builder5.withProperty(property5.zzb()).build();
      FieldDescriptor.Builder builder6 = FieldDescriptor.builder("customModelInferenceLogEvent");
      zzdi property6 = new zzdi();
      property6.zza(4);
      customModelInferenceLogEvent = builder6.withProperty(property6.zzb()).build();
      FieldDescriptor.Builder builder7 = FieldDescriptor.builder("customModelCreateLogEvent");
      zzdi property7 = new zzdi();
      property7.zza(29);
      customModelCreateLogEvent = builder7.withProperty(property7.zzb()).build();
      FieldDescriptor.Builder builder8 = FieldDescriptor.builder("onDeviceFaceDetectionLogEvent");
      zzdi property8 = new zzdi();
      property8.zza(5);
      onDeviceFaceDetectionLogEvent = builder8.withProperty(property8.zzb()).build();
      FieldDescriptor.Builder builder9 = FieldDescriptor.builder("onDeviceTextDetectionLogEvent");
      zzdi property9 = new zzdi();
      property9.zza(6);
      onDeviceTextDetectionLogEvent = builder9.withProperty(property9.zzb()).build();
      FieldDescriptor.Builder builder10 = FieldDescriptor.builder("onDeviceBarcodeDetectionLogEvent");
      zzdi property10 = new zzdi();
      // The on-device barcode descriptor carries 7; together with 33 on the aggregated barcode
      // descriptor, these are the only integers attached to slots that encode fills from the
      // event.
      property10.zza(7);
      onDeviceBarcodeDetectionLogEvent = builder10.withProperty(property10.zzb()).build();
      FieldDescriptor.Builder builder11 = FieldDescriptor.builder("onDeviceImageLabelCreateLogEvent");
      zzdi property11 = new zzdi();
      // onDeviceImageLabelCreateLogEvent and onDeviceImageLabelLoadLogEvent take 48 and 49, far
      // from the 18 given to onDeviceImageLabelDetectionLogEvent a few lines below, so the
      // position of a stanza says nothing about the integer it carries.
      property11.zza(48);
      onDeviceImageLabelCreateLogEvent = builder11.withProperty(property11.zzb()).build();
      FieldDescriptor.Builder builder12 = FieldDescriptor.builder("onDeviceImageLabelLoadLogEvent");
      zzdi property12 = new zzdi();
      property12.zza(49);
      onDeviceImageLabelLoadLogEvent = builder12.withProperty(property12.zzb()).build();
      FieldDescriptor.Builder builder13 = FieldDescriptor.builder("onDeviceImageLabelDetectionLogEvent");
      zzdi property13 = new zzdi();
      property13.zza(18);
      onDeviceImageLabelDetectionLogEvent = builder13.withProperty(property13.zzb()).build();
      FieldDescriptor.Builder builder14 = FieldDescriptor.builder("onDeviceObjectCreateLogEvent");
      zzdi property14 = new zzdi();
      property14.zza(26);
      onDeviceObjectCreateLogEvent = builder14.withProperty(property14.zzb()).build();
      FieldDescriptor.Builder builder15 = FieldDescriptor.builder("onDeviceObjectLoadLogEvent");
      zzdi property15 = new zzdi();
      property15.zza(27);
      onDeviceObjectLoadLogEvent = builder15.withProperty(property15.zzb()).build();
      FieldDescriptor.Builder builder16 = FieldDescriptor.builder("onDeviceObjectInferenceLogEvent");
      zzdi property16 = new zzdi();
      property16.zza(28);
      onDeviceObjectInferenceLogEvent = builder16.withProperty(property16.zzb()).build();
      FieldDescriptor.Builder builder17 = FieldDescriptor.builder("onDevicePoseDetectionLogEvent");
      zzdi property17 = new zzdi();
      property17.zza(44);
      onDevicePoseDetectionLogEvent = builder17.withProperty(property17.zzb()).build();
      FieldDescriptor.Builder builder18 = FieldDescriptor.builder("onDeviceSegmentationLogEvent");
      zzdi property18 = new zzdi();
      property18.zza(45);
      onDeviceSegmentationLogEvent = builder18.withProperty(property18.zzb()).build();
      FieldDescriptor.Builder builder19 = FieldDescriptor.builder("onDeviceSmartReplyLogEvent");
      zzdi property19 = new zzdi();
      property19.zza(19);
      onDeviceSmartReplyLogEvent = builder19.withProperty(property19.zzb()).build();
      FieldDescriptor.Builder builder20 = FieldDescriptor.builder("onDeviceLanguageIdentificationLogEvent");
      zzdi property20 = new zzdi();
      property20.zza(21);
      onDeviceLanguageIdentificationLogEvent = builder20.withProperty(property20.zzb()).build();
      FieldDescriptor.Builder builder21 = FieldDescriptor.builder("onDeviceTranslationLogEvent");
      zzdi property21 = new zzdi();
      property21.zza(22);
      onDeviceTranslationLogEvent = builder21.withProperty(property21.zzb()).build();
      // The cloud stanzas are the one run with consecutive integers, 8 through 17 across ten
      // descriptors, yet encode still passes null for every one of them.
      FieldDescriptor.Builder builder22 = FieldDescriptor.builder("cloudFaceDetectionLogEvent");
      zzdi property22 = new zzdi();
      property22.zza(8);
      cloudFaceDetectionLogEvent = builder22.withProperty(property22.zzb()).build();
      FieldDescriptor.Builder builder23 = FieldDescriptor.builder("cloudCropHintDetectionLogEvent");
      zzdi property23 = new zzdi();
      property23.zza(9);
      cloudCropHintDetectionLogEvent = builder23.withProperty(property23.zzb()).build();
      FieldDescriptor.Builder builder24 = FieldDescriptor.builder("cloudDocumentTextDetectionLogEvent");
      zzdi property24 = new zzdi();
      property24.zza(10);
      cloudDocumentTextDetectionLogEvent = builder24.withProperty(property24.zzb()).build();
      FieldDescriptor.Builder builder25 = FieldDescriptor.builder("cloudImagePropertiesDetectionLogEvent");
      zzdi property25 = new zzdi();
      property25.zza(11);
      cloudImagePropertiesDetectionLogEvent = builder25.withProperty(property25.zzb()).build();
      FieldDescriptor.Builder builder26 = FieldDescriptor.builder("cloudImageLabelDetectionLogEvent");
      zzdi property26 = new zzdi();
      property26.zza(12);
      cloudImageLabelDetectionLogEvent = builder26.withProperty(property26.zzb()).build();
      FieldDescriptor.Builder builder27 = FieldDescriptor.builder("cloudLandmarkDetectionLogEvent");
      zzdi property27 = new zzdi();
      property27.zza(13);
      cloudLandmarkDetectionLogEvent = builder27.withProperty(property27.zzb()).build();
      FieldDescriptor.Builder builder28 = FieldDescriptor.builder("cloudLogoDetectionLogEvent");
      zzdi property28 = new zzdi();
      property28.zza(14);
      cloudLogoDetectionLogEvent = builder28.withProperty(property28.zzb()).build();
      FieldDescriptor.Builder builder29 = FieldDescriptor.builder("cloudSafeSearchDetectionLogEvent");
      zzdi property29 = new zzdi();
      property29.zza(15);
      cloudSafeSearchDetectionLogEvent = builder29.withProperty(property29.zzb()).build();
      FieldDescriptor.Builder builder30 = FieldDescriptor.builder("cloudTextDetectionLogEvent");
      zzdi property30 = new zzdi();
      property30.zza(16);
      cloudTextDetectionLogEvent = builder30.withProperty(property30.zzb()).build();
      FieldDescriptor.Builder builder31 = FieldDescriptor.builder("cloudWebSearchDetectionLogEvent");
      zzdi property31 = new zzdi();
      property31.zza(17);
      cloudWebSearchDetectionLogEvent = builder31.withProperty(property31.zzb()).build();
      FieldDescriptor.Builder builder32 = FieldDescriptor.builder("automlImageLabelingCreateLogEvent");
      zzdi property32 = new zzdi();
      property32.zza(23);
      automlImageLabelingCreateLogEvent = builder32.withProperty(property32.zzb()).build();
      FieldDescriptor.Builder builder33 = FieldDescriptor.builder("automlImageLabelingLoadLogEvent");
      zzdi property33 = new zzdi();
      property33.zza(24);
      automlImageLabelingLoadLogEvent = builder33.withProperty(property33.zzb()).build();
      FieldDescriptor.Builder builder34 = FieldDescriptor.builder("automlImageLabelingInferenceLogEvent");
      zzdi property34 = new zzdi();
      property34.zza(25);
      automlImageLabelingInferenceLogEvent = builder34.withProperty(property34.zzb()).build();
      FieldDescriptor.Builder builder35 = FieldDescriptor.builder("isModelDownloadedLogEvent");
      zzdi property35 = new zzdi();
      property35.zza(39);
      isModelDownloadedLogEvent = builder35.withProperty(property35.zzb()).build();
      FieldDescriptor.Builder builder36 = FieldDescriptor.builder("deleteModelLogEvent");
      zzdi property36 = new zzdi();
      property36.zza(40);
      deleteModelLogEvent = builder36.withProperty(property36.zzb()).build();
      FieldDescriptor.Builder builder37 = FieldDescriptor.builder("aggregatedAutomlImageLabelingInferenceLogEvent");
      zzdi property37 = new zzdi();
      property37.zza(30);
      aggregatedAutomlImageLabelingInferenceLogEvent = builder37.withProperty(property37.zzb()).build();
      FieldDescriptor.Builder builder38 = FieldDescriptor.builder("aggregatedCustomModelInferenceLogEvent");
      zzdi property38 = new zzdi();
      property38.zza(31);
      aggregatedCustomModelInferenceLogEvent = builder38.withProperty(property38.zzb()).build();
      FieldDescriptor.Builder builder39 = FieldDescriptor.builder("aggregatedOnDeviceFaceDetectionLogEvent");
      zzdi property39 = new zzdi();
      property39.zza(32);
      aggregatedOnDeviceFaceDetectionLogEvent = builder39.withProperty(property39.zzb()).build();
      // Changing this integer alters only the property attached to the aggregated barcode
      // descriptor; encode keeps adding logEvent.zze() under it at the same point in the call
      // sequence.
      FieldDescriptor.Builder builder40 = FieldDescriptor.builder("aggregatedOnDeviceBarcodeDetectionLogEvent");
      zzdi property40 = new zzdi();
      property40.zza(33);
      aggregatedOnDeviceBarcodeDetectionLogEvent = builder40.withProperty(property40.zzb()).build();
      FieldDescriptor.Builder builder41 = FieldDescriptor.builder("aggregatedOnDeviceImageLabelDetectionLogEvent");
      zzdi property41 = new zzdi();
      property41.zza(34);
      aggregatedOnDeviceImageLabelDetectionLogEvent = builder41.withProperty(property41.zzb()).build();
      FieldDescriptor.Builder builder42 = FieldDescriptor.builder("aggregatedOnDeviceObjectInferenceLogEvent");
      zzdi property42 = new zzdi();
      property42.zza(35);
      aggregatedOnDeviceObjectInferenceLogEvent = builder42.withProperty(property42.zzb()).build();
      FieldDescriptor.Builder builder43 = FieldDescriptor.builder("aggregatedOnDeviceTextDetectionLogEvent");
      zzdi property43 = new zzdi();
      property43.zza(36);
      aggregatedOnDeviceTextDetectionLogEvent = builder43.withProperty(property43.zzb()).build();
      FieldDescriptor.Builder builder44 = FieldDescriptor.builder("aggregatedOnDevicePoseDetectionLogEvent");
      zzdi property44 = new zzdi();
      // The aggregated pose and segmentation descriptors take 46 and 47, while
      // remoteConfigLogEvent below takes 42, so checking that an integer is free means scanning
      // every stanza rather than reading the last one.
      property44.zza(46);
      aggregatedOnDevicePoseDetectionLogEvent = builder44.withProperty(property44.zzb()).build();
      FieldDescriptor.Builder builder45 = FieldDescriptor.builder("aggregatedOnDeviceSegmentationLogEvent");
      zzdi property45 = new zzdi();
      property45.zza(47);
      aggregatedOnDeviceSegmentationLogEvent = builder45.withProperty(property45.zzb()).build();
      FieldDescriptor.Builder builder46 = FieldDescriptor.builder("remoteConfigLogEvent");
      zzdi property46 = new zzdi();
      property46.zza(42);
      remoteConfigLogEvent = builder46.withProperty(property46.zzb()).build();
      FieldDescriptor.Builder builder47 = FieldDescriptor.builder("inputImageConstructionLogEvent");
      zzdi property47 = new zzdi();
      property47.zza(50);
      inputImageConstructionLogEvent = builder47.withProperty(property47.zzb()).build();
      FieldDescriptor.Builder builder48 = FieldDescriptor.builder("leakedHandleEvent");
      zzdi property48 = new zzdi();
      property48.zza(51);
      // Last assignment; once it completes every static final descriptor is non-null and class
      // initialization finishes, so any encode call made after that point sees all forty-eight
      // descriptors set.
      leakedHandleEvent = builder48.withProperty(property48.zzb()).build();
   }
}
