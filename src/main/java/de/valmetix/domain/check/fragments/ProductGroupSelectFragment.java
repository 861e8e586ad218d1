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
 * Lists product groups. The adapter stays null until S0 assigns it.
 */
public class ProductGroupSelectFragment extends ListFragment {

	private ContractOverviewAdapter adapter;

	@Override
	public void Q0() {
		super.Q0();
	}

	@Override
	public ListAdapter P1() {
		return this.adapter;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The group is only checked for null here; the activity is started without it.
		if (AppState.instance.getUpdater().selectGroupAt(position) == null)
		{ return;}
		Intent i = new Intent(j(), ContractSelectActivity.class);
		startActivity(i);
	}

	@Override
	public void S0() {
		adapter = new ContractOverviewAdapter(j());
		this.Q1().setAdapter(P1());
		ViewGroup.LayoutParams params = this.Q1().getLayoutParams();
		params.height = -1;
		this.Q1().setLayoutParams(params);
		super.S0();
	}

	public void refreshGroups() {
		// Calling this before S0 has run throws NullPointerException, since the adapter is still
		// null.
		adapter.notifyDataSetChanged();
		U1(true);
	}
}
