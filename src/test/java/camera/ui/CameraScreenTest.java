/*
 * Checks the camera screen's effect and palette lists and how purchase state locks effects and
 * palettes. setUp clears the static billing source and active product, and the purchased and
 * detailsLoaded flags on every product, because the product repository is a single shared instance
 * whose state would otherwise carry between tests. List cells are driven through their adapters:
 * cell() creates a holder and binds it to one position, so a click can be performed without a
 * laid-out RecyclerView. A locked effect or palette is expected to start a purchase of a named
 * product instead of its normal action.
 */
package camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.widget.FrameLayout;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;
import com.draralix.android.PsychedelicCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import app.effects.PlasmaEffect;
import app.effects.PresetPalettes;
import app.effects.billing.PurchaseManager;
import app.effects.ui.PaletteAdapter;
import config.AppConstants;
import products.Product;
import products.ProductRepository;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    @Before
    public void setUp() {
        AppConstants.billingDataSource = null;
        PurchaseManager.activeProduct = null;
        for (Product product : ProductRepository.getInstance().products) {
            product.purchased = false;
            product.detailsLoaded = false;
        }
    }

    private com.draralix.flavors.CameraActivity open() {
        com.draralix.flavors.CameraActivity activity =
                Robolectric.buildActivity(com.draralix.flavors.CameraActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private Horizontal_items list(CameraActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * The FrameLayout is only a throwaway parent for the new holder; view type 0 is used for every
     * cell.
     */
    private PaletteAdapter.Holder cell(PaletteAdapter adapter, int position) {
        PaletteAdapter.Holder holder = adapter.onCreateViewHolder(new FrameLayout(adapter.context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void screenOpensWithTheEffectsAndTheFirstApplied() {
        CameraActivity activity = open();
        Horizontal_items effects = list(activity, R.id.idEffectChoose);
        // Expects 12 effects, with the first, "No filter", both applied and shown as selected.
        assertEquals(12, effects.adapter.getItemCount());
        assertEquals("No filter", activity.controller.currentEffect.name);
        assertEquals("No filter", effects.adapter.selectedItem.name);
    }

    @Test
    public void plasmaSlidersAndPaletteDriveItsUniformsAndComeBack() {
        CameraActivity activity = open();
        // Position 1 of the effect list is Plasma.
        cell(list(activity, R.id.idEffectChoose).adapter, 1).itemView.performClick();
        PlasmaEffect plasma = (PlasmaEffect) activity.controller.currentEffect;
        assertEquals("Plasma", plasma.name);
        Preference_Seekbar flat = activity.findViewById(R.id.flat_seekbar);
        assertNotNull(activity.findViewById(R.id.param5_seekbar));
        // Setting the progress is followed by onStopTrackingTouch to commit it, as a finger
        // release would. Progress 40 must reach the effect as flatness 2.0.
        flat.getBar().setProgress(40);
        flat.onStopTrackingTouch(flat.getBar());
        assertEquals(2.0f, plasma.flatness, 0f);
        Horizontal_items palettes = list(activity, R.id.idPaletteList);
        // The palette list has one cell per preset palette.
        assertEquals(new PresetPalettes().palettes.size(), palettes.adapter.getItemCount());
        cell(palettes.adapter, 2).itemView.performClick();
        // The effect's palette uniform must equal the float form of the palette in cell 2.
        float[] galactic = palettes.adapter.items.get(2).palette.toFloats();
        assertTrue(Arrays.equals(galactic, plasma.palette));

        // A second activity opened in the same test must come back with Plasma, the chosen
        // flatness and the chosen six-colour palette, so these choices are expected to persist.
        CameraActivity again = open();
        PlasmaEffect restored = (PlasmaEffect) again.controller.currentEffect;
        assertEquals("Plasma", restored.name);
        assertEquals(2.0f, restored.flatness, 0f);
        assertTrue(Arrays.equals(galactic, restored.palette));
        assertEquals(6, restored.paletteSize);
    }

    @Test
    public void lockedEffectBuysInsteadOfCapturingAndAFreeOneSaves() {
        CameraActivity activity = open();
        // Position 7 is Tunnel, which is locked. The capture must start the "all.effects" purchase
        // and insert nothing into the media store.
        cell(list(activity, R.id.idEffectChoose).adapter, 7).itemView.performClick();
        assertEquals("Tunnel", activity.controller.currentEffect.name);
        activity.clickedTakePhoto(null);
        activity.videoRecorder.onDrawFrame(null);
        assertEquals("all.effects", PurchaseManager.activeProduct);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        // After switching to the free Plasma effect, the same capture must insert exactly one
        // image and show the result.
        cell(list(activity, R.id.idEffectChoose).adapter, 1).itemView.performClick();
        activity.clickedTakePhoto(null);
        activity.videoRecorder.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(activity.isShowingResult());
    }

    @Test
    public void lockedPaletteLongPressStartsThePalettePurchase() {
        CameraActivity activity = open();
        cell(list(activity, R.id.idEffectChoose).adapter, 1).itemView.performClick();
        PaletteAdapter palettes = list(activity, R.id.idPaletteList).adapter;
        // Palette 0 is free and palette 20 is disabled, and a long press on the disabled one must
        // start the "purchase.palettes" purchase.
        assertFalse(palettes.isDisabled(palettes.items.get(0)));
        assertTrue(palettes.isDisabled(palettes.items.get(20)));
        cell(palettes, 20).itemView.performLongClick();
        assertEquals("purchase.palettes", PurchaseManager.activeProduct);
    }

    @Test
    public void onlyTheFreeEffectsAreUnlocked() {
        CameraActivity activity = open();
        List<String> free = Arrays.asList("Plasma", "Rectangles", "Things", "Holi fest", "Strips", "No filter", "Paranoia");
        // Each effect's lock state must be the opposite of its membership in the free list; the
        // effect name is the failure message.
        for (app.effects.base.EffectBase effect : activity.controller.effects)
            assertEquals(effect.name, !free.contains(effect.name), activity.controller.isEffectLocked(effect.name));
        // Marking the "all.effects" product as purchased must unlock an effect outside the free
        // list.
        ProductRepository.getInstance().findBySku("all.effects").purchased = true;
        assertFalse(activity.controller.isEffectLocked("Mystic"));
    }
}
