/*
 * Declares one public int constant whose inline value is fixed at compile time.
 */
package androidx.lifecycle.viewtree;

public final class ViewTreeLifecycleOwnerIds {
    public static final int view_tree_lifecycle_owner = 2131363074;
}
