package de.valmetix.domain.check.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.cart.ui.DomainRedirectAdapter;
import app.checkout.AppState;

import de.valmetix.domain.check.BaseActivity;
import de.valmetix.domain.check.DomainSettingsRedirectEditActivity;

/**
 * Lists redirect entries from the shared AppState item list. The adapter is created only in onStart, so
 * getListAdapter returns null until then.
 */
public class DomainSettingsRedirectFragment extends ListFragment {
	private DomainRedirectAdapter adapter;

	@Override
	public void onResume() {
		super.onResume();

		// A null list and an empty list are treated alike: the fragment is reported as shown only
		// when the list has at least one entry.
		if (AppState.instance.getRedirectRecords()!=null && !AppState.instance.getRedirectRecords().isEmpty()) {
			setListShown(true);
			((BaseActivity) getActivity()).showOrHideFragment(this, true);
		}
	}

	@Override
	public ListAdapter getListAdapter() {
		return this.adapter;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// A null list or a null entry at the clicked position ends the click without opening the
		// editor.
		if (AppState.instance.getRedirectRecords() == null) {
			return;
		}
		if (AppState.instance.getRedirectRecords().get(position)==null) {
			return;
		}
		Intent i = new Intent(getActivity(), DomainSettingsRedirectEditActivity.class);
		// Only the position travels in the intent under "edit_pos"; the entry itself is not
		// attached.
		i.putExtra("edit_pos", position);
		startActivity(i);
	}

	@Override
	public void onStart() {
		// The adapter must exist before the next line, or getListAdapter would hand null to the list view.
		adapter = new DomainRedirectAdapter(getActivity());
		getListView().setAdapter(getListAdapter());
		ViewGroup.LayoutParams params = this.getListView().getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.getListView().setLayoutParams(params);
		super.onStart();
	}

	/**
	 * Unlike onResume, this reports the fragment as shown without checking the list for entries, and
	 * does so before super.onActivityCreated runs.
	 */
	@Override
	public void onActivityCreated(Bundle inState) {
		setListShown(true);
		((BaseActivity) getActivity()).showOrHideFragment(DomainSettingsRedirectFragment.this, true);

		super.onActivityCreated(inState);
	}

	public void refreshRules() {
		// Nothing happens while the AppState notifications flag is set or while isResumed() is not true.
		if (AppState.instance.isNotifications()|| isResumed() != true) {
			return;
		}
		if (! this.getListView().isShown() && AppState.instance.getRedirectRecords() != null && !AppState.instance.getRedirectRecords().isEmpty()) {
			setListShown(true);
			((BaseActivity) getActivity()).showOrHideFragment(DomainSettingsRedirectFragment.this, true);
		}
		// isShown is checked again because the block above may have just made the list visible.
		// View.isShown is true only when the view and all its ancestors are visible.
		if (this.getListView().isShown()) {
			this.adapter.notifyDataSetChanged();
		}
	}
}
