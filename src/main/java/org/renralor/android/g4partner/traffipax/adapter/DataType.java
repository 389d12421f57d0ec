/*
 * Marker payload naming which list, cameras or POIs, a marker belongs to and its index in that
 * list.
 */
package org.renralor.android.g4partner.traffipax.adapter;

public class DataType {


    public enum Type {TRAFFI, POI}

    int pos;
    Type type;

    public DataType(int pos, Type type) {
        this.pos = pos;
        this.type = type;
    }

    public int getPos() {
        return pos;
    }

    public Type getType() {
        return type;
    }
}
