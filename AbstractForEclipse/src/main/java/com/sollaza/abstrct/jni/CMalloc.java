/*
 * Wraps a natively allocated block: the constructor stores its address in peer, and finalization
 * calls free to release it.
 */
package com.sollaza.abstrct.jni;

public class CMalloc extends CPointer {

    private static native long malloc(int n);
    /**
     * @throws UnsatisfiedLinkError
     */
    public CMalloc(int n) throws OutOfMemoryError {
        peer = malloc(n);
        if (peer == 0) throw new OutOfMemoryError();
    }

    public synchronized native void free();
    /**
     * @throws UnsatisfiedLinkError
     */
    protected void finalize() {
        free();
    }

}
