/*
 * Base for message bodies, each of which reports its byte length and writes itself into a shared
 * frame buffer at a given offset.
 */
package ru.p5277.cip.bus5277;

public abstract class Body {
    abstract byte getLength();
    abstract void buildData(int _offset, byte[] _data);
}
