package com.sollaza.abstrct.jni;

/**
 * Subclasses set peer. The copy methods act on the memory at that address.
 */
public abstract class CPointer {
    static {
        System.loadLibrary("abstrct");
    }

    // Native address of the memory this object refers to
    protected long peer;

    public native void copyIn (int offset, int[] s, int s_offset, int length);
    public native void copyOut(int offset, int[] s, int s_offset, int length);
}
