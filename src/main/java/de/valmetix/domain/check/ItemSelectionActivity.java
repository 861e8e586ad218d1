/*
 * Lets the user pick an item for one domain. The Domain arrives as the parcelable extra "111" and
 * is handed to the layout's ItemSelectionFragment; the choice comes back through onItemSelected. A
 * chosen item is set on the domain, which is returned under "333" with RESULT_OK. A null item
 * returns RESULT_CANCELED, and the activity finishes in both cases.
 */
package de.valmetix.domain.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.valmetix.domain.check.classes.Domain;
import de.valmetix.domain.check.classes.Item;
import de.valmetix.domain.check.fragments.ItemSelectionFragment;

import app.cart.ui.ItemSelectionListener;

public class ItemSelectionActivity extends BaseActivity implements ItemSelectionListener {
    protected Domain domain;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_selection);

        Intent intent = getIntent();
        domain = (Domain) (intent.getParcelableExtra("111"));

        ItemSelectionFragment fragment = (ItemSelectionFragment) this.getSupportFragmentManager().findFragmentById(R.id.fmtItemSelection);
        fragment.showDomain(domain);
    }

    @Override
    public void onItemSelected(Item item)
    {
        if(item != null)
        {
            Intent result = new Intent();
            domain.setItem(item);
            result.putExtra("333", domain);
            setResult(Activity.RESULT_OK, result);
        }
        else
        {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        View actNameView = this.findViewById(R.id.txtActivityName);
        if(actNameView != null && actNameView instanceof TextView)
        {
            ((TextView)actNameView).setText(R.string.txt_activity_name_choose_domain_item);
        }
    }

}
