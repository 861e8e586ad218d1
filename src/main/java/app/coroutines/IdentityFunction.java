package app.coroutines;

/**
 * Single shared stateless instance. invoke returns its argument unchanged, including null.
 */
final class IdentityFunction extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
    public static final IdentityFunction INSTANCE = new IdentityFunction();

    IdentityFunction() {
        super(1);
    }

    @Override
    public final Object invoke(Object x) {
        return x;
    }

}
