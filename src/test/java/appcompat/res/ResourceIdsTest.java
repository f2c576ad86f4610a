/*
 * Asserts that drawable, string and view-tree id constants hold exactly the int values written in
 * the test, so any change in how those fields get their values shows up as a failure.
 */
package appcompat.res;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.viewmodel.ViewTreeViewModelStoreOwnerIds;
import androidx.lifecycle.viewtree.ViewTreeLifecycleOwnerIds;

import org.junit.Test;

public class ResourceIdsTest {

	@Test
	public void inlineAndStaticBlockIdsKeepTheirWrittenValues() {
		assertEquals(2131230727, AbcDrawableIds.abc_action_bar_item_background_material);
		assertEquals(2131230726, AbcDrawableIds.abc_ab_share_pack_mtrl_alpha);
		assertEquals(2131230810, AbcDrawableIds.abc_textfield_search_material);
		assertEquals(2131886649, AbcStringIds.search_menu_title);
		assertEquals(2131886089, AbcStringIds.abc_menu_alt_shortcut_label);
		assertEquals(2131886102, AbcStringIds.abc_searchview_description_search);
		assertEquals(2131363076, ViewTreeViewModelStoreOwnerIds.view_tree_view_model_store_owner);
		assertEquals(2131363074, ViewTreeLifecycleOwnerIds.view_tree_lifecycle_owner);
	}
}
