/*
 * Immutable record of a byte type, an int code, an int offset and a String label, all fixed by the
 * constructor and exposed through getters.
 */
package net.veltalio.lib.model;

public class RecordEntry {
    private byte type;
    private int code;
    private int offset;
    private String label;

    public RecordEntry(byte type, int code, int offset, String label) {
        this.type = type;
        this.code = code;
        this.offset = offset;
        this.label = label;
    }

    public byte getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public int getOffset() {
        return offset;
    }

    public String getLabel() {
        return label;
    }
}
