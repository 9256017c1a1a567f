// Stand-in for the photo picker library (not served): where the picker leaves the chosen path.
package com.yyx.beautifylib.model;

public class SelectedImageStore {
    /** The last picked image's file path; callers read it in onResume and set it back to null. */
    public static String imagePath;
}
