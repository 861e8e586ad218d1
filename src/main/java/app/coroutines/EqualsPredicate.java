package app.coroutines;

import j2.p_2;

/**
 * Single shared stateless instance. h compares its two arguments through k2.k_2.a.
 */
final class EqualsPredicate extends k2.l_2<Boolean> implements p_2<Object, Object, Boolean> {
    public static final EqualsPredicate INSTANCE = new EqualsPredicate();

    EqualsPredicate() {
        super(2);
    }

    @Override
    public final Boolean h(Object a, Object b) {
        return k2.k_2.a(a, b);
    }

}
