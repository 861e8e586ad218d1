package app.checkout;

import java.util.Arrays;

public class Base64Codec
{
    /**
     * Maps each char to its 6-bit value, or -1 for characters outside the alphabet.
     */
    private static final int[] DECODE_TABLE        = new int [Character.MAX_VALUE + 1];
    private static final char[] ALPHABET           = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                                                     "abcdefghijklmnopqrstuvwxyz" +
                                                     "0123456789+/").toCharArray();

    static
    {
        Arrays.fill(DECODE_TABLE, -1);

        int length = ALPHABET.length;

        for (int i = 0; i < length; i++)
        {
            DECODE_TABLE[ALPHABET[i]] = i;
        }

        // Fill in specific entries in the table.
        DECODE_TABLE['='] = 0;
    }


    public static final byte[] decodeString(final String encoded) {
        int length = encoded != null ? encoded.length() : 0;

        if (length == 0) {
            return (new byte [0]);
        }

        // Count illegal characters (including '\r', '\n', etc..) so that we can compute the array's exact size.
        int illegalCharCount = 0;
        int index;

        for (index = 0; index < length; index++) {
            if (Base64Codec.DECODE_TABLE [encoded.charAt(index)] >= 0) {
                continue;
            }

            illegalCharCount++;
        }

        // The number of legal characters must be a multiple of 4, otherwise null is returned.
        if (((length - illegalCharCount) % 4) != 0) {
            return (null);
        }

        int posAfterEquals = 0, decodedByteCount = 0;

        // Walks back from the end past characters whose value is not positive and counts only the
        // '=' among them. Index 0 is never examined.
        for (index = length; index > 1; --index) {
            if (Base64Codec.DECODE_TABLE [encoded.charAt (index - 1)] > 0) {
                break;
            }

            if (encoded.charAt (index - 1) == '=') {
                posAfterEquals++;

                continue;
            }
        }

        // Each legal char carries 6 bits; padding is then subtracted. For example, 8 legal chars
        // ending in "==" give 8*6/8 - 2 = 4 bytes.
        decodedByteCount = ((length - illegalCharCount) * 6 >> 3) - posAfterEquals;

        byte[] dataOut = new byte [decodedByteCount];
        int v     = 0;
        index     = 0;

        // Each pass packs four 6-bit values into 24 bits in v and emits up to three bytes. The
        // last group can stop after one or two bytes.
        for (int k = 0; k < dataOut.length;) {
            for (int ixCount = 0; ixCount < 4; ixCount++) {
                int vTmp = Base64Codec.DECODE_TABLE [encoded.charAt (index++)];
                int shift = ((3 - ixCount) * 6);

                if (vTmp >= 0) {
                    v |= vTmp << shift;
                } else {
                    // Retries the same slot, so illegal characters are skipped without shifting
                    // the bit position.
                    ixCount--;
                }
            }

            dataOut [k++] = (byte) (v >> 16);

            if (k >= dataOut.length) {
                break;
            }

            dataOut [k++] = (byte) (v >> 8);

            if (k >= dataOut.length) {
                break;
            }

            dataOut [k++] = (byte) (v);
            // v is cleared only after a full group; an early break leaves it set but unused.
            v = 0;
        }

        return (dataOut);
    }
    /**
     * Decode a char array representing a Base 64 encoded string
     * into a byte array containing binary data. Characters in the string
     * which are not part of the Base64 alphabet are ignored.
     *
     * @param encoded the base64-encoded (a subset of printable US-ASCII characters) string to be decoded. The '=' character is considered
     *        the padding character. Any other characters that are not part of the subset are not
     *        considered by the decoding process. There is no limit on the size of this string.
     * @return the byte array containing the binary data corresponding to the encoded string.
     */
    public static final byte[] decodeChars(final char [] encoded)
    {
        // Same algorithm as decodeString, over a char array.
        int length = encoded != null ? encoded.length : 0;

        if (length == 0)
        {
            return (new byte [0]);
        }

        // Count illegal characters (including '\r', '\n', etc..) so that we can compute the array's exact size.
        int illegalCharCount = 0;

        for (int i = 0; i < length; i++)
        {
            if (Base64Codec.DECODE_TABLE [encoded [i]] >= 0)
            {
                continue;
            }

            illegalCharCount ++;
        }

        if (((length - illegalCharCount) % 4) != 0)
        {
            return (null);
        }

        int posAfterEquals = 0, decodedByteCount = 0;

        for (int i = length; i > 1; --i)
        {
            if (Base64Codec.DECODE_TABLE [encoded [i - 1]] > 0)
            {
                break;
            }

            if (encoded [i - 1] == '=')
            {
                posAfterEquals++;

                continue;
            }
        }

        decodedByteCount = ((length - illegalCharCount) * 6 >> 3) - posAfterEquals;

        byte[] dataOut = new byte [decodedByteCount];
        int    index   = 0;
        int    v       = 0;

        for (int i = 0; i < dataOut.length; )
        {
            for (int ixCount = 0; ixCount < 4; ixCount ++)
            {
                int vTmp  = Base64Codec.DECODE_TABLE [encoded [index ++]];
                int shift = ((3 - ixCount) * 6);

                if (vTmp >= 0)
                {
                    v |= (vTmp << shift);
                }
                else
                {
                    ixCount --;
                }
            }

            dataOut [i ++] = (byte) (v >> 16);

            if (i >= dataOut.length)
            {
                break;
            }

            dataOut [i ++] = (byte) (v >> 8);

            if (i >= dataOut.length)
            {
                break;
            }

            dataOut [i ++] = (byte) (v);
            v = 0;
        }

        return (dataOut);
    }

    /**
     * Base64-encode the given data, optionally inserting a CRLF line break
     * after every 76 output characters.
     * @param dataToEncode the binary data that is to be Base64-encoded.
     * @param breakLines determines if line breaks are added to the output data.
     * @return Base64-encoded <code>data</code>.
     */
    public static final char[] encode(final byte [] dataToEncode, final boolean breakLines)
    {
        final byte [] data    = dataToEncode;
        final int     datalen = dataToEncode != null ? dataToEncode.length : 0;

        if (datalen == 0)
        {
            return (new char [0]);
        }

        // compute the encoded length
        final int  dataend  = (datalen / 3) * 3;
        // Four chars per started 3-byte group. For example, 5 bytes give ((4/3)+1)*4 = 8 chars.
        final int  charCount = (((datalen - 1) / 3) + 1) << 2;
        // Adds 2 chars for each full 76-char line except the last. For example, 152 chars get
        // 151/76*2 = 2 extra.
        final char []out    = new char [charCount
                + (!breakLines ? 0 : ((charCount - 1) / 76 << 1))];

        int        index    = 0;
        int chunkCount = 0;

        for (int i = 0; i < dataend;)
        {
            int d = ((data [i++] & 0xff) << 16) |
                    ((data [i++] & 0xff) <<  8) |
                    ((data [i++] & 0xff));

            // set char "bytes"
            out [index++] = Base64Codec.ALPHABET [(d >>> 18) & 0x3F];
            out [index++] = Base64Codec.ALPHABET [(d >>> 12) & 0x3F];
            out [index++] = Base64Codec.ALPHABET [(d >>>  6) & 0x3F];
            out [index++] = Base64Codec.ALPHABET [(d)        & 0x3F];

            if (breakLines)
            {
                chunkCount += 1;

                // 19 groups of 4 make 76 chars per line. The bounds check keeps a break from
                // following the final full line.
                if (chunkCount == 19 && index < (out.length - 2))
                {
                    out [index++]     = '\r';
                    out [index++] = '\n';

                    chunkCount     = 0;
                }
            }
        }

        // the remaining one or two bytes go into the last four characters
        if ((datalen - dataend) > 0)
        {
            // Places the leftover bits into an 18-bit value. One byte becomes b<<10; two bytes
            // become b1<<10 | b2<<2, giving 3 chars and one '='.
            int d = ((data [dataend] & 0xff) << 10) |
                    (((datalen - dataend) == 2) ? ((data [datalen - 1] & 0xff) << 2) : 0);
            // The tail is written at the end of the array, not at index, so it always fills the
            // last four slots.
            out [out.length - 4] = Base64Codec.ALPHABET [d >> 12];
            out [out.length - 3] = Base64Codec.ALPHABET [(d >>> 6) & 0x3F];
            out [out.length - 2] = (datalen - dataend) == 2 ? Base64Codec.ALPHABET [d & 0x3F] : '=';
            out [out.length - 1] = '=';
        }

        return (out);
    }

    public static final String encodeToString(final byte [] dataToEncode, final boolean breakLines)
    {
        return (new String (Base64Codec.encode (dataToEncode, breakLines)));
    }
}
