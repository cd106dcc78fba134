/*
 * Splits an HTML string into tag and text tokens and uses them to pull out the title text. The
 * constructor reads the string back from its UTF-8 bytes and keeps a four-character lookahead
 * window, which is enough to spot "<!--" and "-->". nextToken collects characters into a UTF-8
 * buffer until a tag ends or a new tag begins. Once input and buffer are both empty, it closes the
 * streams. extractTitle walks the tokens and joins whatever lies between the opening and closing
 * title tags.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class HtmlTitleReader {
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private OutputStreamWriter writer = null;
    private InputStreamReader reader;

    /**
     * The lookahead window; -1 marks end of input and stays -1 once reached.
     */
    private int current;
    private int next = -1;
    private int next2 = -1;
    private int next3 = -1;

    public HtmlTitleReader(String string) throws IOException {
        init(new InputStreamReader(new ByteArrayInputStream(string
                .getBytes("UTF-8")), "UTF-8"));
    }

    /**
     * Fills up to four characters, reading each one only if the previous read did not hit end of
     * input.
     */
    private void init(InputStreamReader reader) throws IOException {
        writer = new OutputStreamWriter(buffer, "UTF-8");
        this.reader = reader;
        current = reader.read();
        if (current != -1)
            next = reader.read();
        if (next != -1)
            next2 = reader.read();
        if (next2 != -1)
            next3 = reader.read();
    }

    /**
     * Shifts the window by one and reads one more character; it does nothing once current is end
     * of input.
     */
    private void advance() throws IOException {
        if (current != -1) {
            current = next;
            next = next2;
            next2 = next3;
            next3 = reader.read();
        }
    }

    private void skip(int i) throws IOException {
        while (i-- > 0)
            advance();
    }

    /**
     * Each call returns one token: a Tag built from the text between '<' and '>', or a TextValue
     * for the text up to the next '<' or the end; comments are skipped. It returns null and closes
     * the streams when nothing is left, and null on every later call.
     */
    public final synchronized Placeholder nextToken() throws IOException {

        if (writer == null)
            return null;

        boolean ctrl = false;
        boolean comment = false;

        while (current != -1) {
            if (ctrl) { // inside a tag
                // Consumes the '>' and ends the tag, so the tag text holds neither bracket.
                if (current == '>') {
                    advance();
                    break;
                }
            } else if (comment) { // inside a comment
                // Comment content is skipped without being written, and "-->" ends the token.
                if (current == '-' && next == '-' && next2 == '>') {
                    skip(3);
                    break;
                }
                advance();
                continue;
            } else if (current == '<') {
                // Text gathered so far is returned first; the '<' is left unconsumed so the tag
                // begins the next call.
                writer.flush();
                if (buffer.size() > 0)
                    break;

                // "<!--" starts a comment, and skip(4) moves past all four of its characters.
                if ((next == '!') && (next2 == '-') && (next3 == '-')) {
                    comment = true;
                    skip(4);
                    continue;
                }
                ctrl = true;
                advance();
                continue;
            }

            writer.write(current);
            advance();
        }

        writer.flush();
        String value = AppController.getInstance()
                .toUtf8String(buffer);
        buffer.reset();

        // Example: "<title>Hi</title>" yields tokens built from "title", "Hi" and "/title", and
        // then null.
        if (ctrl) {
            return new Tag(value);
        } else {
            // An empty text token is still returned while input remains, such as right after a
            // comment; only an empty token at end of input ends the stream.
            if (value.length() > 0 || current != -1)
                return new TextValue(value);
            else {
                close();
                return null;
            }
        }
    }

    private void close() throws IOException {
        StreamUtil.close(writer);
        StreamUtil.close(buffer);
        StreamUtil.close(reader);

        writer = null;
        buffer = null;
        reader = null;
    }

    /**
     * Returns the trimmed text after the first tag named "title" or "t" and up to its closing tag.
     * Other tokens in between, including other tags, are appended through toString. With no
     * closing tag, everything after the opening tag is returned; if an IOException occurs, the
     * text gathered so far is returned.
     */
    public static String extractTitle(String string) {

        String title = "";

        try {
            HtmlTitleReader reader = new HtmlTitleReader(string);
            Placeholder placeholder = null;

            boolean isTitle = false;

            while ((placeholder = reader.nextToken()) != null) {
                if (placeholder instanceof Tag
                        && (((Tag) placeholder)
                                .name.equals("title") || ((Tag) placeholder).name.equals("t"))) {
                    if (((Tag) placeholder).closing == true)
                        return title.trim();
                    isTitle = true;
                } else if (isTitle)
                    title += placeholder.toString();
            }

        } catch (IOException e) {
        }

        return title.trim();

    }
}
