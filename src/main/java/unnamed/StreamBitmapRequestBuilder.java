/*
 * Bitmap request builder whose load provider comes from a stream loader and a file-descriptor
 * loader, with Bitmap as both the decoded and the transcoded type. The constructor builds that
 * provider and passes it, together with the source builder, to BitmapRequestBuilder. That base
 * reads the pool and decode format from the source builder's Glide. GifTypeRequestBuilder.asBitmap
 * creates this builder with its own loaders and tracker.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ImageVideoModelLoader;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.provider.DataLoadProvider;
import com.bumptech.glide.provider.FixedLoadProvider;

/**
 * A bitmap request builder backed by a stream model loader and a file descriptor model loader.
 *
 * @param <ModelType> The type of model representing the resource.
 */
public class StreamBitmapRequestBuilder<ModelType> extends BitmapRequestBuilder<ModelType, Bitmap> {
    private final ModelLoader<ModelType, InputStream> streamModelLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader;
    /**
     * Same Glide instance as the source builder; inside this class this private field hides the
     * inherited glide field.
     */
    private final Glide glide;
    private final RequestManager.TargetTracker loadFactory;

    private static <A, R> FixedLoadProvider<A, ImageVideoWrapper, Bitmap, R> buildProvider(Glide glide,
                                                               ModelLoader<A, InputStream> streamModelLoader,
                                                               ModelLoader<A, ParcelFileDescriptor> fileDescriptorModelLoader,
                                                               Class<R> transcodeClass,
                                                               ResourceTranscoder<Bitmap, R> transcoder) {
        // Null when neither loader is given, so there is no provider to hand to the base.
        if (streamModelLoader == null && fileDescriptorModelLoader == null) {
            return null;
        }

        // The constructor passes null with Bitmap.class, so Glide always builds a Bitmap to Bitmap
        // transcoder here.
        if (transcoder == null) {
            transcoder = glide.buildTranscoder(Bitmap.class, transcodeClass);
        }
        DataLoadProvider<ImageVideoWrapper, Bitmap> encoder = glide.buildDataProvider(ImageVideoWrapper.class, Bitmap.class);

        return new FixedLoadProvider<>(new ImageVideoModelLoader<>(streamModelLoader, fileDescriptorModelLoader), transcoder, encoder);
    }

    StreamBitmapRequestBuilder(GenericRequestBuilder<ModelType, ?, ?, ?> other,
                               ModelLoader<ModelType, InputStream> streamModelLoader,
                               ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader,
                               RequestManager.TargetTracker loadFactory) {
        // buildProvider runs as an argument to super, before this object is initialised, which is
        // why it is static and reads Glide from other.
        super(buildProvider(other.glide, streamModelLoader, fileDescriptorModelLoader, Bitmap.class,
                null), Bitmap.class, other);
        this.streamModelLoader = streamModelLoader;
        this.fileDescriptorModelLoader = fileDescriptorModelLoader;
        this.glide = other.glide;
        this.loadFactory = loadFactory;
    }
}
