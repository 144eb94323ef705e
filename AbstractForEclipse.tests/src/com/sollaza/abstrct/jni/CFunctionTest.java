/*
 * Checks CFunction, which looks up a named symbol in a shared library and calls it with Java
 * strings, ints and CMalloc blocks as arguments. It also checks CMalloc, a native block that ints
 * are copied into and out of at an offset.
 */
package com.sollaza.abstrct.jni;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class CFunctionTest {

	@Test
	void callsALibcFunctionByNameWithStringAndIntArguments() {
		assertEquals(5, new CFunction("libc.so.6", "strlen", "C").callInt(new Object[] { "hello" }));
		assertEquals(-2, new CFunction("libc.so.6", "strncmp", "JNI").callInt(new Object[] { "abc", "abe", 3 }));
	}

	@Test
	void copiesIntsInAndOutOfNativeMemoryAndPassesItsAddress() {
		CMalloc memory = new CMalloc(16);
		// Copies the ints at array indexes 1 and 2 (7 and 5) to offset 4, so reading two ints back
		// from offset 4 must give 7 and 5.
		memory.copyIn(4, new int[] { 9, 7, 5 }, 1, 2);
		int[] out = new int[2];
		memory.copyOut(4, out, 0, 2);
		assertArrayEquals(new int[] { 7, 5 }, out);
		assertEquals(0, new CFunction("libc.so.6", "memcmp", "C").callInt(new Object[] { memory, memory, 16 }));
		memory.free();
		memory.finalize(); // after an explicit free, frees nothing twice
	}

	@Test
	void rejectsUnknownFunctionsAndCallingConventions() {
		// The lookup fails in the constructor, before any call is made.
		assertThrows(UnsatisfiedLinkError.class, () -> new CFunction("libc.so.6", "no_such_function", "C"));
		assertThrows(IllegalArgumentException.class, () -> new CFunction("libc.so.6", "strlen", "pascal"));
	}
}
