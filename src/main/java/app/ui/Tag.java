package app.ui;

public final class Tag extends Placeholder {
    public String name = "";
    public boolean closing;
    public AttributeList attributes;

    public Tag(String text) {
        String src = text.trim();
        int count = src.length();
        if (count > 0) {
            int idx = 0;
            if (src.charAt(0) == '/') {
                this.closing = true;
                idx++;
            }
            while (idx < count && src.charAt(idx) <= ' ') {
                idx++;
            }
            int begin = idx;
            while (idx < count && src.charAt(idx) > ' ') {
                idx++;
            }
            this.name = src.substring(begin, idx);
            if (idx < count) {
                this.attributes = new AttributeList(src.substring(idx));
            } else {
                this.attributes = new AttributeList("");
            }
        }
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('<');
        if (this.closing) {
            buffer.append('/');
        }
        buffer.append(this.name);
        if (this.attributes != null) {
            buffer.append(' ');
            buffer.append(this.attributes.text);
        }
        buffer.append('>');
        return buffer.toString();
    }
}
