/*
 * Shows the items of a Domain in a list and hands the tapped Item to the hosting activity.
 * onAttach casts the host to ItemSelectionListener and keeps it. showDomain builds a new
 * ItemListAdapter over domain.getItems() and installs it. onListItemClick reads the Item back from
 * the tapped row view and passes it to that listener.
 */
package de.valmetix.domain.check.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.cart.ui.ItemListAdapter;
import app.cart.ui.ItemSelectionListener;

import de.valmetix.domain.check.R;
import de.valmetix.domain.check.classes.Domain;
import de.valmetix.domain.check.classes.Item;

import java.util.ArrayList;

public class ItemSelectionFragment extends ListFragment {
	
	protected ArrayList<Item> items = new ArrayList<Item>();
	protected Domain domain = null;
	protected ItemListAdapter adapter;

	ItemSelectionListener listener;



	/**
	 * getListView needs the fragment's view to exist already. Each call replaces the adapter
	 * instead of updating the previous one.
	 */
	public void showDomain(Domain domain) {
		this.adapter = new ItemListAdapter(this.getActivity(), domain.getItems());
		this.getListView().setAdapter(adapter);
		this.adapter.notifyDataSetChanged();
		this.setListShown(true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The Item comes from the row view's tag under R.id.itemObject, not from position, so this
		// relies on the adapter tagging every row. A row without the tag sends null to the
		// listener.
		Item item = (Item)v.getTag(R.id.itemObject);
		listener.onItemSelected(item);
	}

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
		// The cast uses getActivity(), and a failed cast is rethrown with a message that names the
		// host activity.
		try {
			listener = (ItemSelectionListener) getActivity();
		} catch (ClassCastException e) {
			// The hosting activity did not implement our interface
			throw new ClassCastException(a.toString() + " must implement ItemSelectionListener");
		}
    }
}
