/*
 * Hosts the cart fragment and sends the checkout button to openCheckout, leaving every other click
 * to the base activity. It closes itself whenever it resumes with an empty cart.
 */
package de.valmetix.domain.check;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.valmetix.domain.check.fragments.CartFragment;

import app.checkout.AppState;

public class CartActivity extends BaseActivity {
   protected CartFragment cartFragment = null;

   public CartFragment getCartFragment() {
      return this.cartFragment;
   }

   @Override
   public void onClick(View view) {
      if(view.getId() != R.id.btnCartCheckout) {
         super.onClick(view);
      } else {
         this.openCheckout();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_cart);
      // The fragment comes from the layout, so this lookup works only after setContentView.
      this.setCartFragment((CartFragment)this.getSupportFragmentManager().findFragmentById(R.id.fmtCart));
      TextView linkView = (TextView)this.findViewById(R.id.txtTACLinkBottom);
      linkView.setVisibility(View.VISIBLE);
      linkView.setOnClickListener(this);
      linkView = (TextView)this.findViewById(R.id.txtImprintLinkBottom);
      linkView.setVisibility(View.VISIBLE);
      linkView.setOnClickListener(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      View activityName = this.findViewById(R.id.txtActivityName);
      if(activityName != null && activityName instanceof TextView) {
         ((TextView)activityName).setText(R.string.txt_activity_name_cart);
      }

      AppState appState = AppState.instance;
      // The ready flag is cleared on each resume, even when the screen then closes.
      appState.setReady(false);
      if(appState.getCart().isEmpty()) {
         this.finish();
         // Zero animations make the empty-cart close immediate; the call must follow finish to
         // apply to this exit.
         this.overridePendingTransition(0, 0);
      }

   }

   public void setCartFragment(CartFragment fragment) {
      this.cartFragment = fragment;
   }
}
