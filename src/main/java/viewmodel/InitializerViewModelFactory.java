package viewmodel;

import androidx.lifecycle.e0_2;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.g0_2;

import k2.k_2;

/**
 * Builds a view model from the initializer registered for the requested class.
 */
public final class InitializerViewModelFactory implements f0_2.b_2 {
    private final ViewModelInitializer<?>[] initializers;

    @Override // androidx.lifecycle.f0_2.b_2
    public /* synthetic */ e0_2 a(Class modelClass) {
        return g0_2.a(this, modelClass);
    }

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        k_2.e(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override // androidx.lifecycle.f0_2.b_2
    public <T extends e0_2> T b(Class<T> modelClass, a_2 extras) {
        k_2.e(modelClass, "modelClass");
        k_2.e(extras, "extras");
        T viewModel = null;
        // The loop never stops early: with duplicate classes the last match wins, and a later
        // match yielding a non-e0_2 value resets the result to null.
        for (ViewModelInitializer<?> viewModelInitializer : this.initializers) {
            if (k_2.a(viewModelInitializer.getClazz(), modelClass)) {
                Object created = viewModelInitializer.getInitializer().i(extras);
                // A result that is not an e0_2 counts as no result.
                if (!(created instanceof e0_2)) {
                    created = null;
                }
                viewModel = (T) created;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        // Thrown when nothing matched or the last match produced a non-e0_2 value.
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
