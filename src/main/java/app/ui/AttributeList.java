/*
 * Keeps a trimmed copy of an attribute string. On the first lookup that could match, it splits the
 * string into a map from lowercased key to value and caches that map for all later lookups. Words
 * are split on whitespace and '=', and quoted runs stay whole. "key = value" becomes an entry,
 * while a key with no '=' maps to the empty string, so hasParam is true for it.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class AttributeList {
  public String text;
  private String lowerText;
  private Hashtable params;

  public AttributeList(String value) {
    if (value == null) value = "";
    text = value.trim();
    lowerText = text.toLowerCase();
  }

  public final boolean hasParam(String key) {
    return getParam(key) != null;
  }

  public final String getParam(String key) {
    key = key.toLowerCase();
    if (params == null) {
      // This pre-check runs only while nothing is parsed. If the lowercased key appears nowhere in
      // the lowercased text, parsing is skipped and params stays null, so the next lookup repeats
      // the check.
      if (lowerText.indexOf(key) == -1) {
        return null;
      }
      parseParams();
    }
    return (String) params.get(key);
  }

  private void parseParams() {
    // Read words
    Vector words = new Vector();
    int length = text.length();
    boolean bare = false;
    int quote = ' ';
    boolean quoted = false;
    StringBuffer token = new StringBuffer(length);
    // The loop runs one step past the end and feeds in a synthetic space, or the closing quote
    // inside a quote, so the last word is flushed. An unclosed quote therefore ends at the end of
    // the text.
    for (int i = 0; i <= length; i++) {
      if (bare) {
        char ch = (i < length) ? text.charAt(i) : 32;
        if (ch <= 32 || ch == '=') {
          if (token.length() > 0) {
            words.addElement(token.toString());
            token.setLength(0);
          }
          if (ch == '=') {
            words.addElement("=");
          }
          bare = false;
        } else {
          token.append(ch);
        }
      } else if (quoted) {
        char ch = (i < length) ? text.charAt(i) : (char) quote;
        if (ch == quote) {
          words.addElement(token.toString());
          token.setLength(0);
          quoted = false;
        } else {
          token.append(ch);
        }
      } else {
        char ch = (i < length) ? text.charAt(i) : 32;
        if (ch == '"' || ch == '\'') {
          quote = ch;
          quoted = true;
        } else if (ch == '=') {
          words.addElement("=");
        } else if (ch > 32) {
          token.append(ch);
          bare = true;
        }
      }
    }
    // Build parameters
    this.params = new Hashtable();
    String key = null;
    boolean equals = false;
    // Example: a=1 b "c d" gives the words a, =, 1, b, c d and the map a→1, b→"", c d→"". Keys are
    // lowercased, values keep their case, and a trailing "a=" maps a to "".
    for (int i = 0, size = words.size(); i < size; i++) {
      String word = (String) words.elementAt(i);
      if (equals) {
        params.put(key, word);
        key = null;
        equals = false;
      } else if (key == null) {
        key = word.toLowerCase();
      } else if (word.equals("=")) {
        equals = true;
      } else {
        params.put(key, "");
        key = word.toLowerCase();
      }
    }
    if (key != null) {
      params.put(key, "");
    }
  }

  public final String toString() {
    return text;
  }
}
