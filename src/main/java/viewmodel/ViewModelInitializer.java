package viewmodel;

import androidx.lifecycle.e0_2;

import j2.l_2;

import k2.k_2;

/**
 * Pairs a view model class with the function that creates it from a_2 extras.
 */
public final class ViewModelInitializer<T extends e0_2> {
    private final Class<T> clazz;
    private final l_2<a_2, T> initializer;

    public ViewModelInitializer(Class<T> clazz, l_2<? super a_2, ? extends T> initializer) {
        k_2.e(clazz, "clazz");
        k_2.e(initializer, "initializer");
        this.clazz = clazz;
        // Narrowing the wildcards lets getInitializer return exact types; callers still pass a_2
        // and receive a T.
        this.initializer = (l_2<a_2, T>) initializer;
    }

    public final Class<T> getClazz() {
        return this.clazz;
    }

    public final l_2<a_2, T> getInitializer() {
        return this.initializer;
    }
}
