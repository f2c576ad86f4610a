/*
 * Holds a single public compile-time int constant and nothing else.
 */
package androidx.lifecycle.viewmodel;

public final class ViewTreeViewModelStoreOwnerIds {
    public static final int view_tree_view_model_store_owner = 2131363076;
}
