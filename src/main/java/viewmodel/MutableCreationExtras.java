package viewmodel;

import k2.g_2;
import k2.k_2;

/**
 * Extras that start from a copy of initialExtras' entries and accept more through set.
 */
public final class MutableCreationExtras extends a_2 {
    public MutableCreationExtras() {
        this(null, 1, null);
    }

    public MutableCreationExtras(a_2 initialExtras) {
        k_2.e(initialExtras, "initialExtras");
        a().putAll(initialExtras.a());
    }

    public /* synthetic */ MutableCreationExtras(a_2 initialExtras, int defaultsMask, g_2 marker) {
        // Bit 0 of defaultsMask set means a_2.a_3.b replaces initialExtras; marker is ignored.
        this((defaultsMask & 1) != 0 ? a_2.a_3.b : initialExtras);
    }

    public final <T> void set(a_2.b_2<T> key, T value) {
        k_2.e(key, "key");
        a().put(key, value);
    }
}
