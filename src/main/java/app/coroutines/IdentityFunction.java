package app.coroutines;

/**
 * Single shared stateless instance. i returns its argument unchanged, including null.
 */
final class IdentityFunction extends k2.l_2<Object> implements j2.l_2<Object, Object> {
    public static final IdentityFunction INSTANCE = new IdentityFunction();

    IdentityFunction() {
        super(1);
    }

    @Override
    public final Object i(Object x) {
        return x;
    }

}
