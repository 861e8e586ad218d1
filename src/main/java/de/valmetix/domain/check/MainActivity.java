/*
 * Home screen whose menu rows come from HomeMenuAdapter; a tap is routed by row position to the
 * domain check, contracts, status or support screens. UiUtils.ensureInit runs on every resume, not
 * only on creation.
 */
package de.valmetix.domain.check;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.checkout.UiUtils;

import app.cart.ui.HomeMenuAdapter;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final ListView listView = (ListView) findViewById(R.id.listviewHome);
        listView.setAdapter(new HomeMenuAdapter(this));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 3 must match the row order of HomeMenuAdapter; any other position does
        // nothing.
        switch (position) {
            case 0:
                startActivity(new Intent(this, DomaincheckActivity.class));
                break;

            case 1:
                openContracts();
                break;

            case 2:
                startActivity(new Intent(this, StatusActivity.class));
                break;

            case 3:
                openSupportRequests();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        View actNameView = this.findViewById(R.id.txtActivityName);
        if(actNameView != null && actNameView instanceof TextView)
        {
            ((TextView)actNameView).setText(R.string.txt_activity_name_home);
        }

        UiUtils.ensureInit(this);
    }
}
