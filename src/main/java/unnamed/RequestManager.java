/*
 * Builds image load requests bound to a lifecycle. It registers itself and a connectivity monitor
 * with that lifecycle: start resumes tracked requests, stop pauses them, destroy clears them, and
 * regained connectivity restarts them. Every builder it creates, whether from load, getFileRequest
 * or a model builder's as call, passes through TargetTracker, which reports it to requestListener
 * when one is set. buildRequest picks stream and file-descriptor model loaders by the model's
 * class and rejects classes that have neither. Memory trimming and clearing go straight to Glide.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GenericTranscodeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.util.Util;

/**
 * Builds load requests and passes lifecycle and connectivity events on to its request tracker.
 */
public class RequestManager implements LifecycleListener {

    private final Context context;
    private final Lifecycle lifecycle;
    private final RequestTracker requestTracker;
    private final Glide glide;
    private final TargetTracker targetTracker;
    private final RequestManagerTreeNode treeNode;
    /**
     * May be null, in which case track returns builders without reporting them.
     */
    private RequestListener requestListener;

    public RequestManager(Context context, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        this(context, lifecycle, treeNode, new RequestTracker(), new ConnectivityMonitorFactory());
    }

    RequestManager(Context context, final Lifecycle lifecycle, RequestManagerTreeNode treeNode,
        RequestTracker requestTracker, ConnectivityMonitorFactory factory) {
        // Stores the application context rather than the caller's, so the manager holds no
        // reference to a short-lived activity context.
        this.context = context.getApplicationContext();
        this.lifecycle = lifecycle;
        this.treeNode = treeNode;
        this.requestTracker = requestTracker;
        this.glide = Glide.get(context);
        this.targetTracker = new TargetTracker();

        // The monitor reports to a listener bound to this same requestTracker, so connectivity
        // changes act on the requests this manager tracks.
        ConnectivityMonitor connectivityMonitor = factory
            .build(context, new ConnectivityListener(requestTracker));

        // Off the main thread, adding ourselves as a lifecycle listener is posted to the main thread.
        if (Util.isOnBackgroundThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lifecycle.addListener(RequestManager.this);
                }
            });
        } else {
            lifecycle.addListener(this);
        }
        // Unlike this manager, the monitor is added directly on the calling thread, even off the
        // main thread.
        lifecycle.addListener(connectivityMonitor);
    }

    public void trimMemory(int level) {
        glide.trimMemory(level);
    }

    public void clearMemory() {
        glide.clearMemory();
    }

    public void pauseRequests() {
        // Util.assertMainThread throws off the main thread, so pausing and resuming, including
        // through onStart and onStop, must happen there.
        Util.assertMainThread();
        requestTracker.pauseRequests();
    }

    public void resumeRequests() {
        Util.assertMainThread();
        requestTracker.resumeRequests();
    }

    @Override
    public void onStart() {
        resumeRequests();
    }

    @Override
    public void onStop() {
        pauseRequests();
    }

    /**
     * Returns the runtime class of the model, or null for a null model.
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(T model) {
        return model != null ? (Class<T>) model.getClass() : null;
    }

    /**
     * A null modelClass, which load produces for a null model, skips the unknown-type check. A
     * non-null class with neither a stream nor a file-descriptor loader throws.
     */
    private <T> GifTypeRequestBuilder<T> buildRequest(Class<T> modelClass) {
        ModelLoader streamModelLoader = Glide.buildStreamModelLoader(modelClass, context);
        ModelLoader fileDescriptorModelLoader = Glide
            .buildFileDescriptorModelLoader(modelClass, context);
        if (modelClass != null && streamModelLoader == null && fileDescriptorModelLoader == null) {
            throw new IllegalArgumentException(
                "Unknown type " + modelClass + ". You must provide a Model of a type for which there is a "
                    + "registered ModelLoader, if you are using a custom model, you must first call "
                    + "Glide#register with a ModelLoaderFactory for your custom model class");
        }

        return targetTracker.track(new GifTypeRequestBuilder<>(modelClass,
            streamModelLoader, fileDescriptorModelLoader, context, glide, requestTracker,
            lifecycle, targetTracker));
    }

    /**
     * Returns a request builder that loads the given file.
     */
    public GifTypeRequestBuilder<File> loadFile(File file) {
        return (GifTypeRequestBuilder<File>) getFileRequest().load(file);
    }

    /**
     * Returns a request builder for models of type {@link File}.
     */
    public GifTypeRequestBuilder<File> getFileRequest() {
        return buildRequest(File.class);
    }

    /**
     * Returns a request builder for the given model, chosen by the model's runtime class.
     */
    public <T> GifTypeRequestBuilder<T> load(T resource) {
        // The loaders are chosen by the runtime class, so for a String model the lookup uses
        // String.class regardless of how T is declared.
        return (GifTypeRequestBuilder<T>) buildRequest(classOf(resource)).load(resource);
    }

    /**
     * Returns a builder that loads models through the given model loader.
     */
    public <A, T> ModelRequestBuilder<A, T> buildModelRequest(ModelLoader<A, T> modelLoader, Class<T> modelClass) {
        return new ModelRequestBuilder<>(modelLoader, modelClass);
    }

    @Override
    public void onDestroy() {
        requestTracker.clearRequests();
    }

    /**
     * This is an inner class, so its builders use the manager's context, glide, requestTracker,
     * lifecycle and targetTracker. Use is a two-step chain: buildModelRequest(loader,
     * cls).load(model).as(resourceClass).
     */
    public final class ModelRequestBuilder<A, T> {

        private final ModelLoader<A, T> modelLoader;
        private final Class<T> transcodeClass;

        ModelRequestBuilder(ModelLoader<A, T> modelLoader, Class<T> transcodeClass) {
            this.modelLoader = modelLoader;
            this.transcodeClass = transcodeClass;
        }

        public LoadBuilder load(A model) {
            return new LoadBuilder(model);
        }

        public final class LoadBuilder {

            private final A model;
            private final Class<A> modelClass;
            private final boolean memoryCacheable = true;

            LoadBuilder(A model) {
                this.model = model;
                // The class is the model's runtime class, or null when the model is null.
                this.modelClass = classOf(model);
            }

            /**
             * Returns a tracked request builder that loads the model into the given resource class.
             */
            public <Z> GenericTranscodeRequest<A, T, Z> as(
                Class<Z> resourceClass) {
                // The request is reported through targetTracker before the model is set on it.
                GenericTranscodeRequest<A, T, Z> request = targetTracker.track(new GenericTranscodeRequest<>(context, glide, modelClass,
                    modelLoader, transcodeClass, resourceClass, requestTracker, lifecycle,
                    targetTracker));
                // memoryCacheable is a final true, so the model is always loaded into the request
                // before it is returned.
                if (memoryCacheable) {
                    request.loadModel(model);
                }
                return request;
            }

        }
    }

    /**
     * Restarts requests through the request tracker once connectivity is regained.
     */
    static class ConnectivityListener implements ConnectivityMonitor.ConnectivityListener {

        private final RequestTracker requestTracker;

        public ConnectivityListener(RequestTracker requestTracker) {
            this.requestTracker = requestTracker;
        }

        @Override
        public void onConnectivityChanged(boolean isConnected) {
            // Only regaining connectivity acts here. Losing it leaves requests as they are.
            if (isConnected) {
                requestTracker.restartRequests();
            }
        }
    }

    /**
     * Notified of each request builder tracked by this request manager.
     */
    public interface RequestListener {

        <T> void onRequestAdded(GenericRequestBuilder<T, ?, ?, ?> builder);
    }

    /**
     * Passes each created request builder to the request listener, if one is set.
     */
    class TargetTracker {

        /**
         * Returns the very builder it receives, so construction can be wrapped inline.
         * requestListener is read from the enclosing manager on each call, so a listener set later
         * sees only builders created after that point.
         */
        public <A, X extends GenericRequestBuilder<A, ?, ?, ?>> X track(X builder) {
            if (requestListener != null) {
                requestListener.onRequestAdded(builder);
            }
            return builder;
        }
    }
}
