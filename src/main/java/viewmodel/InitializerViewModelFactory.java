package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds a view model from the initializer registered for the requested class.
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    private final ViewModelInitializer<?>[] initializers;

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public /* synthetic */ ViewModel create(Class modelClass) {
        return ViewModelProvider.Factory.super.create(modelClass);
    }

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override // androidx.lifecycle.ViewModelProvider.Factory
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        T viewModel = null;
        // The loop never stops early: with duplicate classes the last match wins, and a later
        // match yielding a non-ViewModel value resets the result to null.
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            if (Intrinsics.areEqual(viewModelInitializer.getClazz(), modelClass)) {
                Object created = viewModelInitializer.getInitializer().invoke(extras);
                // A result that is not a ViewModel counts as no result.
                if (!(created instanceof ViewModel)) {
                    created = null;
                }
                viewModel = (T) created;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Thrown when nothing matched or the last match produced a non-ViewModel value.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
