/*
 * Builds GIF-or-bitmap requests for one model type from a stream loader and a file-descriptor
 * loader. A static helper combines both loaders into an ImageVideoModelLoader and pairs it with a
 * transcoder and data provider built by Glide. That provider is handed to GifRequestBuilder. The
 * loaders and the tracker are kept so asBitmap can build a StreamBitmapRequestBuilder over the
 * same loaders.
 */
package unnamed;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ImageVideoModelLoader;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.provider.DataLoadProvider;
import com.bumptech.glide.provider.FixedLoadProvider;

/**
 * A GIF and Bitmap specific Load request builder.
 *
 * @param <ModelType> The type of model to load a gif or a bitmap for.
 */
public class GifTypeRequestBuilder<ModelType> extends GifRequestBuilder<ModelType> {
    private final ModelLoader<ModelType, InputStream> streamModelLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader;
    private final RequestManager.TargetTracker loadFactory;

    private static <A, Z, R> FixedLoadProvider<A, ImageVideoWrapper, Z, R> buildProvider(
            Glide glide, ModelLoader<A, InputStream> streamModelLoader,
            ModelLoader<A, ParcelFileDescriptor> fileDescriptorModelLoader,
            Class<Z> zClass, Class<R> rClass, ResourceTranscoder<Z, R> transcoder) {
        // With neither loader there is no source to load from, so null is returned and that null
        // is what reaches the super constructor.
        if (streamModelLoader == null && fileDescriptorModelLoader == null) {
            return null;
        }
        // A null transcoder makes Glide build one from Z to R; the constructor always passes null
        // here, so the transcoder always comes from Glide and maps GifBitmapWrapper to
        // GlideDrawable.
        if (transcoder == null) {
            transcoder = glide.buildTranscoder(zClass, rClass);
        }

        DataLoadProvider<ImageVideoWrapper, Z> encoder = glide.buildDataProvider(ImageVideoWrapper.class, zClass);
        // Either loader may be null here, as long as the other is not, because of the check above.
        ImageVideoModelLoader loadProvider = new ImageVideoModelLoader<>(streamModelLoader,
                fileDescriptorModelLoader);
        return new FixedLoadProvider<>(loadProvider, transcoder, encoder);
    }

    GifTypeRequestBuilder(Class<ModelType> modelClass, ModelLoader<ModelType, InputStream> streamModelLoader,
                          ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorModelLoader, Context context, Glide glide,
                          RequestTracker decoderFactory, Lifecycle transcoderFactory,
                          RequestManager.TargetTracker loadFactory) {
        super(context, modelClass,
                buildProvider(glide, streamModelLoader, fileDescriptorModelLoader, GifBitmapWrapper.class, GlideDrawable.class, null),
                glide, decoderFactory, transcoderFactory);
        this.streamModelLoader = streamModelLoader;
        this.fileDescriptorModelLoader = fileDescriptorModelLoader;
        this.loadFactory = loadFactory;
    }

    /**
     * Creates a bitmap request builder from the same model loaders and passes it to the tracker.
     *
     * @return A new BitmapRequestBuilder.
     */
    public StreamBitmapRequestBuilder<ModelType> asBitmap() {
        // Passes this builder as the settings source along with the same loaders and tracker, and
        // returns whatever loadFactory.track returns.
        return loadFactory.track(new StreamBitmapRequestBuilder<>(this, streamModelLoader, fileDescriptorModelLoader,
                loadFactory));
    }

}
