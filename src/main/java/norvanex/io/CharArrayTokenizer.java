/*
 * Reads whitespace-separated tokens straight from a caller's char array without copying it, so a
 * line read into the array can be tokenized and the tokenizer reset for the next line. pos marks
 * where the next token search starts, and only nextToken and reset move it.
 */
package norvanex.io;

import java.io.IOException;

/**
 * Splits the first len characters of a char buffer into tokens separated by white space. The
 * constructor's len is the part of the buffer the tokenizer uses; reset starts over on new contents
 * of the given length (at most that part). The nextToken_ methods parse the next token as a number.
 */
public class CharArrayTokenizer {

    private final char[] buf;
    private final int maxLen;
    private int len;
    private int pos;

    public CharArrayTokenizer(char[] buf, int len) {
        this.buf = buf;
        // Clamped to the array size so that neither len nor a later reset can reach past the
        // array; with an 80-char buffer, new CharArrayTokenizer(buf, 100) and then reset(120) both
        // give len 80.
        maxLen = Math.min(len, buf.length);
        reset(len);
    }

    public void reset(int len) {
        this.len = Math.min(len, maxLen);
        pos = 0;
    }

    private int skipWhitespace(int i) {
        while (i < len && Character.isWhitespace(buf[i]))
            i++;
        return i;
    }

    public boolean hasMoreTokens() {
        // Only looks ahead; pos stays where it is.
        return skipWhitespace(pos) < len;
    }

    /** Number of tokens left; does not consume them. */
    public int countTokens() {
        // Counts each run of non-whitespace, so "  12 3.5 x " gives 3.
        int n = 0;
        int i = skipWhitespace(pos);
        while (i < len) {
            n++;
            while (i < len && !Character.isWhitespace(buf[i]))
                i++;
            i = skipWhitespace(i);
        }
        return n;
    }

    public String nextToken() throws IOException {
        int start = skipWhitespace(pos);
        if (start >= len)
            throw new IOException("Missing token in '" + getBufferContents() + "'");
        int end = start;
        while (end < len && !Character.isWhitespace(buf[end]))
            end++;
        // pos stops on the whitespace after the token, which the next call skips.
        pos = end;
        return new String(buf, start, end - start);
    }

    public int nextToken_int() throws IOException {
        String tok = nextToken();
        // The token is consumed even when it is not a number, because nextToken has already moved
        // pos.
        try {
            return Integer.parseInt(tok);
        } catch (NumberFormatException ex) {
            throw new IOException("Expected an integer, got '" + tok + "'", ex);
        }
    }

    public float nextToken_float() throws IOException {
        String tok = nextToken();
        try {
            return Float.parseFloat(tok);
        } catch (NumberFormatException ex) {
            throw new IOException("Expected a number, got '" + tok + "'", ex);
        }
    }

    public double nextToken_double() throws IOException {
        String tok = nextToken();
        try {
            return Double.parseDouble(tok);
        } catch (NumberFormatException ex) {
            throw new IOException("Expected a number, got '" + tok + "'", ex);
        }
    }

    /** The current buffer contents (first len characters). */
    public String getBufferContents() {
        return new String(buf, 0, len);
    }
}
