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
 * Lists redirect entries from the shared AppState item list. The adapter is created only in S0, so
 * P1 returns null until then.
 */
public class DomainSettingsRedirectFragment extends ListFragment {
	private DomainRedirectAdapter adapter;

	@Override
	public void Q0() {
		super.Q0();

		// A null list and an empty list are treated alike: the fragment is reported as shown only
		// when the list has at least one entry.
		if (AppState.instance.getItemListener()!=null && !AppState.instance.getItemListener().isEmpty()) {
			U1(true);
			((BaseActivity) j()).setFragmentShown(this, true);
		}
	}

	@Override
	public ListAdapter P1() {
		return this.adapter;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// A null list or a null entry at the clicked position ends the click without opening the
		// editor.
		if (AppState.instance.getItemListener() == null) {
			return;
		}
		if (AppState.instance.getItemListener().get(position)==null) {
			return;
		}
		Intent i = new Intent(j(), DomainSettingsRedirectEditActivity.class);
		// Only the position travels in the intent under "edit_pos"; the entry itself is not
		// attached.
		i.putExtra("edit_pos", position);
		startActivity(i);
	}

	@Override
	public void S0() {
		// The adapter must exist before the next line, or P1 would hand null to the list view.
		adapter = new DomainRedirectAdapter(j());
		Q1().setAdapter(P1());
		ViewGroup.LayoutParams params = this.Q1().getLayoutParams();
		// -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
		params.height = -1;
		this.Q1().setLayoutParams(params);
		super.S0();
	}

	/**
	 * Unlike Q0, this reports the fragment as shown without checking the list for entries, and
	 * does so before super.p0 runs.
	 */
	@Override
	public void p0(Bundle inState) {
		U1(true);
		((BaseActivity) j()).setFragmentShown(DomainSettingsRedirectFragment.this, true);

		super.p0(inState);
	}

	public void refreshRules() {
		// Nothing happens while the AppState notifications flag is set or while l0() is not true.
		if (AppState.instance.isNotifications()|| l0() != true) {
			return;
		}
		if (! this.Q1().isShown() && AppState.instance.getItemListener() != null && !AppState.instance.getItemListener().isEmpty()) {
			U1(true);
			((BaseActivity) j()).setFragmentShown(DomainSettingsRedirectFragment.this, true);
		}
		// isShown is checked again because the block above may have just made the list visible.
		// View.isShown is true only when the view and all its ancestors are visible.
		if (this.Q1().isShown()) {
			this.adapter.notifyDataSetChanged();
		}
	}
}
