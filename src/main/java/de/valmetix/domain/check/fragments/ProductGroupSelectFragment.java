/*
 * Lists product groups through a ContractOverviewAdapter and opens ContractSelectActivity for a
 * tapped group. onStart creates the adapter and puts it on the list view, and getListAdapter
 * returns that same field. A tap first asks the shared AppState order groups to select the tapped
 * position. refreshGroups redraws the list after the group data changes.
 */
package de.valmetix.domain.check.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.cart.ui.ContractOverviewAdapter;
import app.checkout.AppState;

import de.valmetix.domain.check.ContractSelectActivity;

/**
 * Lists product groups. The adapter stays null until onStart assigns it.
 */
public class ProductGroupSelectFragment extends ListFragment {

	private ContractOverviewAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public ListAdapter getListAdapter() {
		return this.adapter;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// A null result from selectGroupAt ends the tap without starting anything. The intent
		// below carries no extras, so the selection exists only in AppState.
		if (AppState.instance.getOrderGroups().selectGroupAt(position) == null)
		{ return;}
		Intent i = new Intent(getActivity(), ContractSelectActivity.class);
		startActivity(i);
	}

	@Override
	public void onStart() {
		adapter = new ContractOverviewAdapter(getActivity());
		this.getListView().setAdapter(getListAdapter());
		// Reuses the list view's existing layout params and changes only the height, before the
		// framework's onStart runs.
		ViewGroup.LayoutParams params = this.getListView().getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.getListView().setLayoutParams(params);
		super.onStart();
	}

	public void refreshGroups() {
		// Calling this before onStart has run throws NullPointerException, since the adapter is still
		// null.
		adapter.notifyDataSetChanged();
		setListShown(true);
	}
}
