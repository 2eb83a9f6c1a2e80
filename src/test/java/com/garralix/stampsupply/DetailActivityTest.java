/*
 * Runs DetailActivity under Robolectric against one supply that store inserts before each test,
 * opening the screen with that row's id in the "item_id" extra. The tests check how fields are
 * shown, closing on a missing id or row, opening the purchase link, editing through
 * AddEditActivity and passing its result back, and deleting after a confirmation dialog. Results
 * are handed between screens by hand with receiveResult, in the same order the real screens would
 * use.
 */
package com.garralix.stampsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private DatabaseHelper db;
    private SupplyItem item;

    @Before
    public void store() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        item = new SupplyItem();
        item.setName("Sunburst Folder");
        item.setCategory("Tool");
        item.setQuantity(3);
        item.setClassification("3D Folder");
        item.setSku("SB-01");
        item.setDescription("Deep texture");
        item.setDie(true);
        item.setDieCode(" A1 ");
        item.setStamp(true);
        item.setPurchaseUrl("example.com/sunburst");
        item.setDateAdded(1699963200000L);
        item.setId(db.addSupply(item));
    }

    private DetailActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("item_id", id);
        // setup() runs onCreate with this intent, so any closing for a missing row has already
        // happened when the activity is returned.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private String text(Activity activity, int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    @Test
    public void showsEveryFieldWithTheExtraLinesAboveTheDescription() throws Exception {
        DetailActivity activity = open(item.getId());
        assertEquals("Sunburst Folder", text(activity, R.id.detail_name));
        assertEquals("3", text(activity, R.id.detail_qty));
        // An unset color shows as a dash.
        assertEquals("—", text(activity, R.id.detail_color));
        // The classification, SKU and entity-type lines come before a blank line and the
        // description; the die code is shown trimmed in brackets, a type without a code shows only
        // its name, and types are separated by two spaces.
        assertEquals("Classification: 3D Folder\nItem Number / SKU: SB-01\nEntity Types: Die [A1]  Stamp\n\nDeep texture",
                text(activity, R.id.detail_description));
        assertTrue(text(activity, R.id.detail_dates).startsWith("Added: Nov 14, 2023"));
        assertTrue(text(activity, R.id.detail_dates).contains("\nUpdated: "));
        // With no image path the placeholder drawable is shown.
        assertEquals(R.drawable.ic_placeholder, imageResource(activity));

        File image = new File(activity.getFilesDir(), "img.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        item.setImagePath(image.getAbsolutePath());
        db.updateSupply(item);
        // Once the row has an image path, a freshly opened screen shows the decoded 8-pixel-wide
        // bitmap.
        assertEquals(8, ((BitmapDrawable) ((ImageView) open(item.getId()).findViewById(R.id.detail_image)).getDrawable()).getBitmap().getWidth());
    }

    private int imageResource(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.detail_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void missingIdOrRowClosesWithAMessage() {
        // With no id extra the toast reads "Item not found"; an id whose row was deleted gives
        // "Item no longer exists", and both cases finish the activity.
        Activity noId = Robolectric.buildActivity(DetailActivity.class).setup().get();
        assertEquals("Item not found", ShadowToast.getTextOfLatestToast());
        assertTrue(noId.isFinishing());

        db.deleteSupply(item.getId());
        assertTrue(open(item.getId()).isFinishing());
        assertEquals("Item no longer exists", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openLinkAddsTheSchemeHidesForABlankUrlAndReportsAFailure() {
        DetailActivity activity = open(item.getId());
        activity.findViewById(R.id.btn_open_link).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/sunburst", view.getDataString());

        // checkActivities(true) makes unresolvable intents throw ActivityNotFoundException, which
        // the screen turns into the "Cannot open link" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_open_link).performClick();
        assertEquals("Cannot open link", ShadowToast.getTextOfLatestToast());

        // A URL of only spaces counts as blank and hides the button.
        item.setPurchaseUrl("  ");
        db.updateSupply(item);
        assertEquals(View.GONE, open(item.getId()).findViewById(R.id.btn_open_link).getVisibility());
    }

    @Test
    public void editUpdatesTheRowKeepsTheDateAddedAndReloads() {
        DetailActivity activity = open(item.getId());
        activity.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(item.getId(), edit.getLongExtra("item_id", -1));

        AddEditActivity form = Robolectric.buildActivity(AddEditActivity.class, edit).setup().get();
        assertEquals("Edit Supply", form.getSupportActionBar().getTitle());
        EditText name = form.findViewById(R.id.edit_name);
        assertEquals("Sunburst Folder", name.getText().toString());
        // The code is trimmed before comparing because this row was stored through addSupply with
        // padding, bypassing the form.
        assertEquals("A1", ((EditText) form.findViewById(R.id.edit_die_code)).getText().toString().trim());
        name.setText("Sunburst Folder XL");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Supply updated", ShadowToast.getTextOfLatestToast());
        // Passing the form's result back makes the details screen reload the row and set its own
        // RESULT_OK, which the list screen needs in order to refresh.
        shadowOf(activity).receiveResult(edit, shadowOf(form).getResultCode(), null);

        assertEquals("Sunburst Folder XL", text(activity, R.id.detail_name));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SupplyItem saved = db.getSupply(item.getId());
        // Editing keeps the date added and the category, and it adds no row: seven is the six
        // samples plus this item.
        assertEquals(1699963200000L, saved.getDateAdded());
        assertEquals("Tool", saved.getCategory());
        assertEquals(7, db.getCount());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheImageAndTheRow() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img.jpg");
        // An empty file is enough, since the test only checks that deleting removes it.
        assertTrue(image.createNewFile());
        item.setImagePath(image.getAbsolutePath());
        db.updateSupply(item);
        DetailActivity activity = open(item.getId());

        activity.findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Supply", shadowOf(dialog).getTitle());
        // Cancel leaves the row, the file and the screen as they were; idle runs the work queued
        // on the main looper.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(image.exists());

        activity.findViewById(R.id.btn_delete).performClick();
        // Confirming removes the row and its image file, shows "Deleted" and sets RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(db.getSupply(item.getId()));
        assertFalse(image.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void upArrowCloses() {
        DetailActivity activity = open(item.getId());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
