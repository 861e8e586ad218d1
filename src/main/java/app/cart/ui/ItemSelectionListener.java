package app.cart.ui;

import de.valmetix.domain.check.classes.Item;

/**
 * Interface for listening to item select callbacks.
 *
 */
public interface ItemSelectionListener {
	
	/**
	 * Receives the Item the user chose.
	 */
	public void onItemSelected(Item item);

}
