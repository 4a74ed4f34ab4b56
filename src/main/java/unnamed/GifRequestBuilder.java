/*
 * Request builder for loads decoded to GifBitmapWrapper and transcoded to GlideDrawable, extending
 * GenericRequestBuilder. Each overridden base option calls a typed setter here. Each setter calls
 * the base method through super and returns this, so chained calls keep this type. The constructor
 * hands all arguments to the base and then sets a cross-fade animation through applyGifDecoder.
 * centerCrop and fitCenter use Glide's drawable transformations rather than the Bitmap ones.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.provider.LoadProvider;
import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.target.Target;

public class GifRequestBuilder<ModelType> extends GenericRequestBuilder<ModelType, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> {
    // Overrides of the base builder's methods delegate to the typed variants below.
    @Override
    public GenericRequestBuilder override(int overrideWidth, int overrideHeight) {
        // Dispatches to the typed setter; the setter calls super.override, so this override is not
        // entered again.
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
    public GenericRequestBuilder decoder(ResourceDecoder decoder) {
        return setDecoder(decoder);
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
        // Unchecked cast; because of erasure, a model of another type is not caught here.
        return setModel((ModelType) model);
    }

    @Override
    public GenericRequestBuilder skipMemoryCache(boolean caceable) {
        return setCacheable(caceable);
    }

    @Override
    public GenericRequestBuilder transform(Transformation[] transformations) {
        // The raw array goes to the GifBitmapWrapper-typed setTransformations, which then calls
        // super.transform.
        return setTransformations(transformations);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public GenericRequestBuilder duplicate() {
        // Both clone and duplicate go through copy, which calls the base duplicate and so does not
        // loop back here.
        return copy();
    }

    GifRequestBuilder(Context context, Class<ModelType> modelClass,
                      LoadProvider<ModelType, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> streamLoadProvider,
                      Glide glide, RequestTracker decoderFactory, Lifecycle transcoderFactory) {

        // decoderFactory and transcoderFactory are passed by position as the base's RequestTracker
        // and Lifecycle arguments.
        super(context, modelClass, streamLoadProvider, GlideDrawable.class, glide,
                decoderFactory, transcoderFactory);

        // Runs after super, so every new builder starts with a cross-fade animation already set.
        applyGifDecoder();
    }

    public GifRequestBuilder<ModelType> setDecoder(ResourceDecoder<ImageVideoWrapper, GifBitmapWrapper> decoder) {
        super.decoder(decoder);
        return this;
    }

    public GifRequestBuilder<ModelType> centerCrop() {
        // Takes Glide's drawable center crop, because this builder transforms GifBitmapWrapper and
        // not Bitmap.
        return setTransformations(glide.getDrawableCenterCrop());
    }

    public GifRequestBuilder<ModelType> fitCenter() {
        return setTransformations(glide.getDrawableFitCenter());
    }

    public GifRequestBuilder<ModelType> setTransformations(Transformation<GifBitmapWrapper>... transformations) {
        super.transform(transformations);
        return this;
    }

    /**
     * Declared final, so the call from the constructor cannot dispatch to a subclass override
     * before that subclass's fields are set. It sets a DrawableCrossFadeFactory through the base
     * animate.
     */
    public final GifRequestBuilder<ModelType> applyGifDecoder() {
        super.animate(new DrawableCrossFadeFactory());
        return this;
    }


    public GifRequestBuilder<ModelType> setRequestListener(RequestListener<? super ModelType, GlideDrawable> requestListener) {
        super.listener(requestListener);
        return this;
    }

    public GifRequestBuilder<ModelType> setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        super.diskCacheStrategy(diskCacheStrategy);
        return this;
    }

    public GifRequestBuilder<ModelType> setCacheable(boolean caceable) {
        super.skipMemoryCache(caceable);
        return this;
    }

    public GifRequestBuilder<ModelType> setOverrideSize(int overrideWidth, int overrideHeight) {
        super.override(overrideWidth, overrideHeight);
        return this;
    }

    public GifRequestBuilder<ModelType> setSourceEncoder(Encoder<ImageVideoWrapper> sourceEncoder) {
        super.sourceEncoder(sourceEncoder);
        return this;
    }

    public GifRequestBuilder<ModelType> setResultEncoder(ResourceEncoder resultEncoder) {
        super.encoder(resultEncoder);
        return this;
    }

    public GifRequestBuilder<ModelType> setModel(ModelType model) {
        super.load(model);
        return this;
    }

    public GifRequestBuilder<ModelType> copy() {
        // Casts the base duplicate result; it throws ClassCastException if that result is not a
        // GifRequestBuilder.
        return (GifRequestBuilder<ModelType>) super.duplicate();
    }

    @Override
    public Target<GlideDrawable> into(ImageView view) {
        return super.into(view);
    }

    @Override
    void applyFitCenter() {
        // Base hook routed to the drawable-typed fitCenter.
        fitCenter();
    }

    @Override
    void applyCenterCrop() {
        centerCrop();
    }
}
