/*
 * Drives AddEditActivity through its views under Robolectric and checks what lands in a
 * DatabaseHelper opened on the same context. That database starts with six sample rows, so the
 * counts below are six or seven. start builds a new form for each test, and the helpers type text,
 * press save and look a saved row up by its exact name. The tests cover adding, validation,
 * suggestion lists, the coupling between entity boxes and codes, picking and copying an image, the
 * storage-permission path below API 33, and leaving without saving.
 */
package com.garralix.stampsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddEditActivityTest {
    private AddEditActivity activity;
    private DatabaseHelper db;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so the views and the toolbar
        // title exist before the first assertion.
        activity = Robolectric.buildActivity(AddEditActivity.class).setup().get();
        // A second helper on the activity's context opens the same database, so rows saved by the
        // form are visible here.
        db = new DatabaseHelper(activity);
    }

    private void type(int id, String text) { ((EditText) activity.findViewById(id)).setText(text); }
    private void save() { activity.findViewById(R.id.btn_save).performClick(); }

    /**
     * Returns the first row whose name matches exactly, or null; because save trims names, lookups
     * must use the trimmed text.
     */
    private SupplyItem stored(String name) {
        for (SupplyItem s : db.getAllSupplies()) if (s.getName().equals(name)) return s;
        return null;
    }

    @Test
    public void addStoresTheItemAndReturnsOk() {
        assertEquals("Add Supply", activity.getSupportActionBar().getTitle());
        // The quantity field starts at "1", and an untouched category spinner saves as "Paper".
        assertEquals("1", ((EditText) activity.findViewById(R.id.edit_qty)).getText().toString());
        // The padded name checks that save trims before storing, since the lookup uses "Washi
        // Tape" without spaces.
        type(R.id.edit_name, "  Washi Tape  ");
        type(R.id.edit_brand, "Tim Holtz");
        save();

        assertEquals("Supply added", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        SupplyItem item = stored("Washi Tape");
        assertEquals(1, item.getQuantity());
        assertEquals("Paper", item.getCategory());
        assertEquals("Tim Holtz", item.getBrand());
        assertTrue(item.getDateAdded() > 0);
        // Seven is the six sample rows plus this one.
        assertEquals(7, db.getCount());
    }

    @Test
    public void saveChecksTheNameAndTheQuantity() {
        // A name made only of spaces counts as missing.
        type(R.id.edit_name, "   ");
        save();
        assertEquals("Name is required", ((EditText) activity.findViewById(R.id.edit_name)).getError().toString());

        type(R.id.edit_name, "Glitter");
        // "2.5" is not a whole number, so save stops: the count stays at 6 and the form does not
        // finish.
        type(R.id.edit_qty, "2.5");
        save();
        assertEquals("Enter a valid number", ((EditText) activity.findViewById(R.id.edit_qty)).getError().toString());
        assertEquals(6, db.getCount());
        assertFalse(activity.isFinishing());

        // A negative value passes validation but is stored as 0.
        type(R.id.edit_qty, "-4");
        save();
        assertEquals(0, stored("Glitter").getQuantity());
    }

    @Test
    public void brandAndClassificationSuggestTheStoredValues() {
        ListAdapter brands = ((AutoCompleteTextView) activity.findViewById(R.id.edit_brand)).getAdapter();
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < brands.getCount(); i++) values.add(brands.getItem(i));
        // The brand suggestions equal getDistinctBrands entry for entry, in the same order;
        // classifications are only compared by count.
        assertEquals(db.getDistinctBrands(), values);
        assertTrue(values.contains("Ranger"));
        ListAdapter classes = ((AutoCompleteTextView) activity.findViewById(R.id.edit_classification)).getAdapter();
        assertEquals(db.getDistinctClassifications().size(), classes.getCount());
    }

    @Test
    public void entityCheckBoxesEnableTheirCodeAndUncheckingClearsIt() {
        CheckBox die = activity.findViewById(R.id.check_die);
        EditText dieCode = activity.findViewById(R.id.edit_die_code);
        // The code field stays disabled until its box is checked, and unchecking it both disables
        // and empties it.
        assertFalse(dieCode.isEnabled());
        die.setChecked(true);
        assertTrue(dieCode.isEnabled());
        dieCode.setText("A1");
        die.setChecked(false);
        assertFalse(dieCode.isEnabled());
        assertEquals("", dieCode.getText().toString());

        die.setChecked(true);
        // The padded code comes back trimmed, and the unchecked stencil saves a null code, not an
        // empty string.
        dieCode.setText(" A1 ");
        ((CheckBox) activity.findViewById(R.id.check_stamp)).setChecked(true);
        type(R.id.edit_name, "Flower Die");
        save();
        SupplyItem item = stored("Flower Die");
        assertTrue(item.isDie());
        assertEquals("A1", item.getDieCode());
        assertTrue(item.isStamp());
        assertFalse(item.isStencil());
        assertNull(item.getStencilCode());
    }

    @Test
    public void pickedImageIsCopiedPreviewedRemovedAndSaved() throws Exception {
        // A real 8x8 PNG gives the copied file a known, nonzero length to compare against.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View remove = activity.findViewById(R.id.btn_remove_image);

        activity.findViewById(R.id.btn_pick_image).performClick();
        // The pick button starts a chooser, and the wrapped ACTION_GET_CONTENT request for images
        // is read back from EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Returning the file URI as a RESULT_OK result makes the form take the image and show the
        // remove button.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals(View.GONE, remove.getVisibility());

        // The image was removed above, so it is picked again so that the saved row carries one.
        activity.findViewById(R.id.btn_pick_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        type(R.id.edit_name, "Photo Item");
        save();
        File copy = new File(stored("Photo Item").getImagePath());
        // The saved path lies in files/images and has the same byte length as the picked file,
        // which shows the form copied the file rather than keeping the URI.
        assertEquals(new File(activity.getFilesDir(), "images"), copy.getParentFile());
        assertEquals(picked.length(), copy.length());
    }

    @Test
    public void belowApi33PickingAsksForStoragePermission() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 by reflection and restored in the finally block, so later tests
        // see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            activity.findViewById(R.id.btn_pick_image).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            assertFalse(Intent.ACTION_CHOOSER.equals(shadowOf(activity).getNextStartedActivityForResult().intent.getAction()));

            // A denial only shows a toast and starts nothing; a grant for the same request code
            // then opens the chooser.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("Permission needed to select images", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivityForResult());

            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void upArrowClosesWithoutSaving() {
        type(R.id.edit_name, "Never Saved");
        // The home item finishes with RESULT_CANCELED, and the typed name is never stored, so the
        // count stays at 6.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(6, db.getCount());
    }
}
