package app.coroutines;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Single shared stateless instance. invoke compares its two arguments through Intrinsics.areEqual.
 */
final class EqualsPredicate extends Lambda<Boolean> implements Function2<Object, Object, Boolean> {
    public static final EqualsPredicate INSTANCE = new EqualsPredicate();

    EqualsPredicate() {
        super(2);
    }

    @Override
    public final Boolean invoke(Object a, Object b) {
        return Intrinsics.areEqual(a, b);
    }

}
