/* Stand-in for the Radaee PDF engine: a page of a Document; nothing is rendered here. */
package com.radaee.pdf;

public class Page {
    public static class Annotation {
    }
}
