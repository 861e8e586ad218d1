/*
 * A ByteArrayOutputStream whose backing arrays are taken from and handed back to a Volley
 * ByteArrayPool, growing by swapping in a larger pooled array.
 */
package app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.android.volley.toolbox.ByteArrayPool;

public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private final ByteArrayPool pool;

    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // At least 256 bytes are requested, even for a smaller size.
        buf = this.pool.getBuf(Math.max(size, 256));
    }

    private void ensureCapacity(int minCapacity) {
        if (count + minCapacity <= buf.length)
            return;

        // Asks for twice the needed size: with 200 bytes written into a 256-byte buffer, writing
        // 100 more needs 300, so at least 600 bytes are requested, the written bytes copied over
        // and the old array returned to the pool.
        byte[] newbuf = this.pool.getBuf((count + minCapacity) * 2);
        System.arraycopy(buf, 0, newbuf, 0, count);

        this.pool.returnBuf(buf);
        buf = newbuf;
    }


    @Override
    public void close() throws IOException
    {
        this.pool.returnBuf(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        this.pool.returnBuf(buf);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);

    }
}
