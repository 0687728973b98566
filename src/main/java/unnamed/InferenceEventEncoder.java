/*
 * Singleton encoder for a two-field event. Its static initializer builds descriptors named
 * inferenceCommonLogEvent and imageInfo, gives each a property from its own zzag set to 1 or 2,
 * and then creates INSTANCE.
 */
package unnamed;

import com.google.android.gms.internal.mlkit_vision_common.zzag;
import com.google.android.gms.internal.mlkit_vision_common.zzgr;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class InferenceEventEncoder implements ObjectEncoder<zzgr> {

    public static final InferenceEventEncoder INSTANCE;
    public static final FieldDescriptor inferenceCommonLogEventDescriptor;
    public static final FieldDescriptor imageInfoDescriptor;

    @Override
    public final void encode(zzgr value, ObjectEncoderContext encoder) throws IOException {
        zzgr event = (zzgr)value;
        ObjectEncoderContext ctx = (ObjectEncoderContext)encoder;
        throw null;
    }

    static {

        // Both descriptors are built with the same steps: a builder for the name, a fresh zzag
        // given the field's number, then build() with zzb()'s result attached as a property.
        FieldDescriptor.Builder inferenceCommonLogEvent = FieldDescriptor.builder("inferenceCommonLogEvent");
        zzag fieldbuilder1 = new zzag();
        {
            fieldbuilder1.zza(1);
            inferenceCommonLogEventDescriptor = inferenceCommonLogEvent.withProperty(fieldbuilder1.zzb()).build();
        }

        FieldDescriptor.Builder imageInfo = FieldDescriptor.builder("imageInfo");
        zzag fieldbuilder2 = new zzag();
        {
            fieldbuilder2.zza(2);
            imageInfoDescriptor = imageInfo.withProperty(fieldbuilder2.zzb()).build();
        }

        // INSTANCE is created only after both descriptors are assigned, so the shared encoder is
        // never built ahead of them.
        INSTANCE = new InferenceEventEncoder();
    }
}
