/*
 * Looks up ViewModels in a ViewModelStore by string key and creates them through a Factory when
 * the store lacks a matching one. get(Class) derives the key from the class's canonical name, and
 * get(String, Class) does the lookup and stores anything new. The nested factories build instances
 * either with a no-argument constructor or, for AndroidViewModel subclasses, with a constructor
 * taking the Application.
 */
package unnamed;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import java.lang.reflect.InvocationTargetException;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelStore;

/**
 * ViewModelProvider class that creates a ViewModel instance.
 */
public class ViewModelProvider {

    private final Factory factory;
    private final ViewModelStore store;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.factory = factory;
        this.store = store;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        // Local and anonymous classes have no canonical name, so they cannot form a key.
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        final String DEFAULT_KEY = "android.arch.lifecycle.ViewModelProvider.DefaultKey:";
        // For a class named a.b.MyModel, the key is the prefix followed by a.b.MyModel, so each
        // class gets one shared slot per store.
        String key = DEFAULT_KEY + canonicalName;
        return get(key, modelClass);
    }

    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel viewModel = store.get(key);

        // A stored object of another type, or no object at all (isInstance on null is false), is
        // replaced by a fresh instance under the same key.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        }
        viewModel = factory.create(modelClass);
        store.put(key, viewModel);
        return (T) viewModel;
    }

    public interface Factory {
        /**
         * Creates a new instance of the given {@code Class}.
         * <p>
         *
         * @param modelClass a {@code Class} whose instance is requested
         * @param <T>        The type parameter for the BaseViewModel.
         * @return a newly created BaseViewModel
         */
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /**
     * Simple factory, which calls empty constructor on the give class.
     */
    public static class NewInstanceFactory implements Factory {
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            //noinspection TryWithIdenticalCatches
            try {
                // Needs an accessible no-argument constructor; either reflection failure is
                // wrapped in a RuntimeException naming the class.
                return modelClass.newInstance();
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    /**
     * Factory, which can create {@link BaseViewModel} and instances of {@link AndroidViewModel}.
     */
    public static class AndroidViewModelFactory extends NewInstanceFactory {

        /**
         * Created on the first getInstance call; later calls return it even when given a different
         * Application.
         */
        private static AndroidViewModelFactory sInstance;
        private Application application;

        public AndroidViewModelFactory(Application application) {
            this.application = application;
        }

        public static AndroidViewModelFactory getInstance(Application application) {
            if (sInstance == null) {
                sInstance = new AndroidViewModelFactory(application);
            }
            return sInstance;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // getConstructor finds only a public constructor that takes exactly an Application,
            // and every reflection failure becomes a RuntimeException.
            if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                //noinspection TryWithIdenticalCatches
                try {
                    return modelClass.getConstructor(Application.class).newInstance(application);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
            }
            // Other ViewModels fall back to the no-argument constructor.
            return super.create(modelClass);
        }
    }
}
