/*
 * A CreationExtras whose entries can be written with set and read back with get. Both work on the
 * map held by the parent class. A new instance starts either with the entries of other extras or
 * with none.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        // Starts with no entries, because it copies from the empty extras.
        this(null, 1, null);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies every key-value pair of initialExtras into this instance's map.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    public /* synthetic */ MutableCreationExtras(CreationExtras initialExtras, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 0 of defaultsMask set means CreationExtras.Empty.INSTANCE replaces initialExtras;
        // marker is ignored.
        this((defaultsMask & 1) != 0 ? CreationExtras.Empty.INSTANCE : initialExtras);
    }

    public final <T> void set(CreationExtras.Key<T> key, T value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // A later set with the same key replaces the earlier value.
        getMap$lifecycle_viewmodel_release().put(key, value);
    }

    @Override
    public <T> T get(CreationExtras.Key<T> key) {
        // Returns null for an absent key. The cast is unchecked and relies on set pairing each key
        // with a value of its own type.
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
