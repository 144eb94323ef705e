package com.sollaza.abstrct.jni;

public class CFunction extends CPointer {

    private static final int CONV_C    = 0;
    private static final int CONV_JNI  = 1;

    private int conv;

    /**
     * Find a function in a library.
     *
     * @param String library: Name of the library
     * @param String fname: Name of the function
     * @return the address of a function with the given name in a library.
     * @throws UnsatisfiedLinkError
     */
    private native long find(String library, String fname);

    /**
     * @throws UnsatisfiedLinkError
     */
    public CFunction(String library, String fname, String conv_attr) {
        // Only the exact strings "C" and "JNI" are accepted. Any other value throws before the
        // native lookup runs.
        if (conv_attr.equals("C"))   conv = CONV_C;
        else if (conv_attr.equals("JNI")) conv = CONV_JNI;
        else throw new IllegalArgumentException("bad calling convention");
        // peer takes the function's native address, which callInt uses when it is called.
        peer = find(library, fname);
    }

    /**
     * Call this function with the given arguments.
     *
     * @return the result of the function call.
     * @throws UnsatisfiedLinkError
     */
    public native int callInt(Object args[]);

}
