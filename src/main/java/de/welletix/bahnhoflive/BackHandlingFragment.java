package de.welletix.bahnhoflive;

/**
 * A screen that reacts to the back key before the activity pops its back stack.
 */
public interface BackHandlingFragment {

    /**
     * @return true when the press was consumed and the activity must not go back
     */
    boolean onBackPressed();
}
