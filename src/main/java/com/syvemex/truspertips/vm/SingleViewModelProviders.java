package com.syvemex.truspertips.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStores;

import com.syvemex.truspertips.ChajiApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Hands out one instance per ViewModel class for the whole process, using a static cache instead
 * of the store of an activity or fragment.
 */
public class SingleViewModelProviders {
    private static DefaultFactory sDefaultFactory;

    /**
     * The first Application passed here is kept; later calls never replace the factory.
     */
    private static void initializeFactoryIfNeeded(Application application) {
        if (sDefaultFactory == null) {
            sDefaultFactory = new DefaultFactory(application);
        }
    }

    /**
     * Relies on ChajiApplication.getInstance being set before the first call.
     */
    public static <T extends ViewModel> T ofViewModel(Class<T> modelClass) {
        return ofViewModel(ChajiApplication.getInstance(), modelClass);
    }

    /**
     * 此方法保证所有activity、fragment中某个ViewModel都是唯一可靠的
     * @param application 全局的application
     * @param modelClass 具体Model类
     * @param <T> 泛型
     * @return ViewModel
     */
    public static <T extends ViewModel> T ofViewModel(Application application, Class<T> modelClass) {
        initializeFactoryIfNeeded(application);
        return sDefaultFactory.create(modelClass);

    }

    /**
     * Asks each cached ShareViewModel to drop its data; the instances stay cached and are never
     * removed.
     */
    public static void release() {
        if (sDefaultFactory != null) {
            sDefaultFactory.release();
        }
    }


    /**
     * Throws when the fragment is detached because the Application is taken from its activity.
     * Factory-made models are cached too, so a later create returns the same instance as
     * ofViewModel.
     */
    @NonNull
    public static ViewModelProvider of(@NonNull Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            throw new IllegalArgumentException("Can't create ViewModelProvider for detached fragment");
        }

        initializeFactoryIfNeeded(activity.getApplication());
        return new ViewModelProvider(ViewModelStores.of(fragment), sDefaultFactory);
    }

    /**
     * Creates {@link ViewModelProvider}, which retains ViewModels while a scope of given
     * {@code activity} is alive. More detailed explanation is in {@link ViewModel}.
     * <p>
     * ViewModels are created through the shared {@link DefaultFactory}, which is initialized
     * with the activity's Application if needed.
     *
     * @param activity an activity, in whose scope ViewModels should be retained
     * @return a ViewModelProvider instance
     */
    @NonNull
    public static ViewModelProvider of(@NonNull FragmentActivity activity) {
        initializeFactoryIfNeeded(activity.getApplication());
        return new ViewModelProvider(ViewModelStores.of(activity), sDefaultFactory);
    }

    /**
     * Creates {@link ViewModelProvider}, which will create {@link ViewModel ViewModels} via the given
     * {@code Factory} and retain them in a store of the given {@code fragment}.
     *
     * @param fragment a fragment, in whose scope ViewModels should be retained
     * @param factory  a {@code Factory} to instantiate new ViewModels
     * @return a ViewModelProvider instance
     */
    @NonNull
    public static ViewModelProvider of(@NonNull Fragment fragment, @NonNull ViewModelProvider.Factory factory) {
        return new ViewModelProvider(ViewModelStores.of(fragment), factory);
    }

    /**
     * Creates {@link ViewModelProvider}, which will create {@link ViewModel ViewModels} via the given
     * {@code Factory} and retain them in a store of the given {@code activity}.
     *
     * @param activity an activity, in whose scope ViewModels should be retained
     * @param factory  a {@code Factory} to instantiate new ViewModels
     * @return a ViewModelProvider instance
     */
    @NonNull
    public static ViewModelProvider of(@NonNull FragmentActivity activity, @NonNull ViewModelProvider.Factory factory) {
        return new ViewModelProvider(ViewModelStores.of(activity), factory);
    }

    /**
     * The HashMap is not synchronized, so callers are expected to use it from one thread.
     */
    public static class DefaultFactory extends ViewModelProvider.NewInstanceFactory {
        private HashMap<Class, ViewModel> singleViewModels;
        private Application mApplication;

        public DefaultFactory(Application application) {
            this.singleViewModels = new HashMap<>();
            this.mApplication = application;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            ViewModel viewModel = singleViewModels.get(modelClass);
            if (viewModel != null) {
                return (T) viewModel;
            }

            // AndroidViewModel subclasses need a public constructor that takes an Application;
            // reflection failures become RuntimeException.
            if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                try {
                    Constructor<T> constructor = modelClass.getConstructor(Application.class);
                    T newViewModel = constructor.newInstance(mApplication);
                    singleViewModels.put(modelClass, newViewModel);
                    return newViewModel;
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

            // Other models need a public no-argument constructor, as NewInstanceFactory requires.
            T newViewModel = super.create(modelClass);
            singleViewModels.put(modelClass, newViewModel);
            return newViewModel;
        }

        /**
         * Only the keys are iterated, so nothing is removed from singleViewModels.
         */
        public void release() {
            Iterator<Class> iterator = singleViewModels.keySet().iterator();
            while (iterator.hasNext()) {
                Class next = iterator.next();
                ViewModel viewModel = singleViewModels.get(next);
                if (viewModel instanceof ShareViewModel) {
                    ((ShareViewModel) viewModel).release();
                }
            }
        }
    }

}
