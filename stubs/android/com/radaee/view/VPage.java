/* Stand-in for the Radaee PDF engine: a page as the view lays it out. */
package com.radaee.view;

public class VPage {
}
