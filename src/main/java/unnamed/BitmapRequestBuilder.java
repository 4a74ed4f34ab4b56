/*
 * Builds Glide load requests whose decoded resource is a Bitmap, on top of GenericRequestBuilder.
 * Each overridden base option method calls a typed setter here. Each setter calls the base
 * implementation through super and returns this, so chained calls keep the narrower type. The
 * constructor takes the source builder's settings and reads the bitmap pool and decode format from
 * that builder's Glide instance, which it uses to build stream and file-descriptor Bitmap
 * decoders. copy, clone and duplicate all end in the base duplicate.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.InputStream;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.provider.LoadProvider;
import com.bumptech.glide.request.target.Target;

public class BitmapRequestBuilder<ModelType, TranscodeType> extends GenericRequestBuilder<ModelType, ImageVideoWrapper, Bitmap, TranscodeType> {
    /**
     * Pool read from the source builder's Glide instance and shared by both decoders built in the
     * constructor.
     */
    private final BitmapPool bitmapPool;

    private Priority        priority = Priority.NORMAL;

    /**
     * DecodeFormat read from Glide at construction and handed to both Bitmap decoders.
     */
    private DecodeFormat      requestTracker;

    /**
     * Decoders for the two data sources an ImageVideoWrapper can carry, an InputStream and a
     * ParcelFileDescriptor, both built with the same pool and format.
     */
    private ResourceDecoder<InputStream, Bitmap> streamDecoder;
    private ResourceDecoder<ParcelFileDescriptor, Bitmap> fileDescriptorDecoder;

    // Overrides of the base builder's methods delegate to the typed variants below.
    @Override
    public GenericRequestBuilder override(int overrideWidth, int overrideHeight) {
        // Routed to the typed setter, which calls super.override; if the setter called
        // this.override instead, control would bounce back here without end.
        return setOverrideSize(overrideWidth, overrideHeight);
    }

    @Override
    public GenericRequestBuilder sourceEncoder(Encoder sourceEncoder) {
        return setSourceEncoder(sourceEncoder);
    }

    @Override
    public GenericRequestBuilder encoder(ResourceEncoder resultEncoder) {
        return setResultEncoder(resultEncoder);
    }

    @Override
    public GenericRequestBuilder decoder(ResourceDecoder sourceDecoder) {
        return setDecoder(sourceDecoder);
    }

    @Override
    public GenericRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return setDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GenericRequestBuilder listener(RequestListener requestListener) {
        return setRequestListener(requestListener);
    }

    @Override
    public GenericRequestBuilder load(Object model) {
        // Unchecked cast: generics are erased at runtime, so a model of the wrong type is not
        // rejected here.
        return setModel((ModelType) model);
    }

    @Override
    public GenericRequestBuilder skipMemoryCache(boolean cacheable) {
        // The flag is forwarded unchanged through setCacheable to the base skipMemoryCache, with
        // no inversion.
        return setCacheable(cacheable);
    }

    @Override
    public GenericRequestBuilder transform(Transformation[] transformations) {
        return setBitmapTransformations(transformations);
    }

    @Override
    public Object clone() {
        // clone and duplicate both return copy, whose super.duplicate call ends the chain instead
        // of re-entering this override.
        return copy();
    }

    @Override
    public GenericRequestBuilder duplicate() {
        return copy();
    }

    BitmapRequestBuilder(LoadProvider<ModelType, ImageVideoWrapper, Bitmap, TranscodeType> loadProvider,
                         Class<TranscodeType> transcodeClass, GenericRequestBuilder<ModelType, ?, ?, ?> other) {
        super(loadProvider, transcodeClass, other);
        // Reading from the source builder's Glide means this builder shares that instance's pool
        // and decode format.
        this.bitmapPool = other.glide.getBitmapPool();
        this.requestTracker = other.glide.getDecodeFormat();

        // Both fields must be assigned before these lines, since each decoder constructor takes
        // the pool and the format.
        streamDecoder = new StreamBitmapDecoder(this.bitmapPool, this.requestTracker);
        fileDescriptorDecoder = new FileDescriptorBitmapDecoder(this.bitmapPool, this.requestTracker);
    }


    public BitmapRequestBuilder<ModelType, TranscodeType> setDecoder(ResourceDecoder<ImageVideoWrapper, Bitmap> sourceDecoder) {
        super.decoder(sourceDecoder);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setTransformations(BitmapTransformation... transformations) {
        super.transform(transformations);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> centerCrop() {
        // Uses the bitmap center-crop transformation held by Glide and applies it through the base
        // transform.
        return setTransformations(glide.getBitmapCenterCrop());
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> fitCenter() {
        return setTransformations(glide.getBitmapFitCenter());
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setBitmapTransformations(Transformation<Bitmap>... bitmapTransformations) {
        super.transform(bitmapTransformations);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setRequestListener(RequestListener<? super ModelType, TranscodeType> requestListener) {
        super.listener(requestListener);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setCacheable(boolean cacheable) {
        super.skipMemoryCache(cacheable);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        super.diskCacheStrategy(diskCacheStrategy);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setOverrideSize(int overrideWidth, int overrideHeight) {
        super.override(overrideWidth, overrideHeight);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setSourceEncoder(Encoder<ImageVideoWrapper> sourceEncoder) {
        super.sourceEncoder(sourceEncoder);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setResultEncoder(ResourceEncoder resultEncoder) {
        super.encoder(resultEncoder);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> setModel(ModelType model) {
        super.load(model);
        return this;
    }

    public BitmapRequestBuilder<ModelType, TranscodeType> copy() {
        // Casts the base duplicate result, so a ClassCastException follows if that result is not a
        // BitmapRequestBuilder.
        return (BitmapRequestBuilder<ModelType, TranscodeType>) super.duplicate();
    }

    @Override
    public Target<TranscodeType> into(ImageView view) {
        return super.into(view);
    }

    @Override
    void applyFitCenter() {
        // Base hook routed to the Bitmap-typed fitCenter, so a Bitmap transformation is the one
        // applied.
        fitCenter();
    }

    @Override
    void applyCenterCrop() {
        centerCrop();
    }
}
