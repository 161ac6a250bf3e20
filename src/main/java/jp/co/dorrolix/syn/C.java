/*
 * Debug helpers whose bodies are all empty, so every logging, beep or dump call elsewhere does
 * nothing, and the two String methods return an empty string.
 */
package jp.co.dorrolix.syn;

public class C {

	public static final String getTag() {
       return "";
    }

	public static final void l(final String message) {
    }

    public static final void beep() {
    }

    public static final void h(final Byte[] bytes, final int len) {
    }

    public static final void hb(final byte[] bytes, final int len) {
    }

    public static final void s(final String text, final int duration) {
    }
    
    public static final void ls() {
    }
    
    public static final String Num() {
    	return "";
    }

}
