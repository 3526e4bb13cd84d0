/*
 * Reads one logical line at a time into a reusable buffer for a tokenizer, using the parent's
 * read() so line numbers keep being counted. readLine goes on to the next physical line only when
 * eatWhitespace is on and the line held nothing but whitespace or comment.
 */
package norvanex.io;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * Line-numbering reader that reads a line into a caller's char buffer. The rest of a line from the
 * comment character on is dropped; with eatWhitespace(true) blank and comment-only lines are skipped.
 * At end of file readLine returns 0, so a tokenizer over the buffer sees no tokens.
 */
public class ModLineNumberReader2 extends LineNumberReader {

    /**
     * A separate flag is needed because the char default '\0' would otherwise act as a comment
     * character.
     */
    private boolean hasCommentChar = false;
    private char commentChar;
    private boolean eatWhitespace = false;

    public ModLineNumberReader2(Reader in) {
        super(in);
    }

    public void setCommentChar(char commentChar) {
        this.commentChar = commentChar;
        hasCommentChar = true;
    }

    public void eatWhitespace(boolean eatWhitespace) {
        this.eatWhitespace = eatWhitespace;
    }

    /**
     * Fills buf with the next line (without terminator and comment) and returns its length; 0 at
     * end of file. A line longer than buf gives an IOException naming the line.
     */
    public int readLine(char[] buf) throws IOException {
        while (true) {
            int len = 0;
            boolean inComment = false;
            boolean blank = true;
            int c = read();
            if (c < 0)
                return 0;
            // LineNumberReader.read() turns "\r\n" and "\r" into '\n', so only '\n' ends a line; a
            // last line without a terminator ends at end of file.
            for (; c >= 0 && c != '\n'; c = read()) {
                if (hasCommentChar && c == commentChar)
                    inComment = true;
                if (inComment)
                    continue;
                // Comment text is not stored, so only the part before it counts against the buffer
                // size; the message uses getLineNumber() + 1 because this line's terminator has
                // not been read yet.
                if (len == buf.length)
                    throw new IOException("Line " + (getLineNumber() + 1) + " is longer than "
                            + buf.length + " characters");
                buf[len++] = (char) c;
                if (!Character.isWhitespace(c))
                    blank = false;
            }
            // With eatWhitespace off, an empty or comment-only line returns 0, the same as end of
            // file.
            if (!eatWhitespace || !blank)
                return len;
        }
    }
}
