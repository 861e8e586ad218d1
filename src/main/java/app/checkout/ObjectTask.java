/*
 * A Runnable that carries one object and passes it to onRun when run, so an anonymous subclass can
 * act on that object.
 */
package app.checkout;

abstract public class ObjectTask implements java.lang.Runnable {
    protected Object value;

    public ObjectTask(Object object) {
        value = object;
    }

    public Object getValue() {
        return value;
    }

    abstract protected void onRun(Object object);

    public void run() {
        this.onRun(this.getValue());
    }
}
