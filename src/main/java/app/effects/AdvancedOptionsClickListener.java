/*
 * Click handler that starts a purchase of the "advanced.camera.options" product through
 * BillingHelper. Once the purchase succeeds it unlocks the owner's vignette seekbar; a cancelled
 * purchase leaves the seekbar locked.
 */
package app.effects;

import android.view.View;

import app.effects.billing.BillingHelper;

public class AdvancedOptionsClickListener implements View.OnClickListener {
    public final EffectController owner;

    public AdvancedOptionsClickListener(EffectController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        BillingHelper.purchase(owner.activity, "advanced.camera.options", new BillingHelper.PurchaseCallback() {
            @Override
            public void onPurchased() {
                owner.vignetteSeekbar.setLocked(false);
            }
            @Override
            public void onCancelled() {}
        });
    }
}
