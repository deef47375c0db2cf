/* Stand-in for the Radaee PDF engine (it cannot be had here): its shared settings. */
package com.radaee.pdf;

public final class Global {
    public static String tmp_path = System.getProperty("java.io.tmpdir");

    private Global() {
    }
}
