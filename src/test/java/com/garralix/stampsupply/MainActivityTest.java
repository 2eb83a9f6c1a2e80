/*
 * Runs MainActivity under Robolectric on a fresh database holding the six sample rows, and reads
 * the visible names from the list adapter. The tests check the initial order and subtitle,
 * filtering by category and by search, and the round trips to the add and details screens. Each
 * round trip hands the child's result back with receiveResult, as the real screens would.
 */
package com.garralix.stampsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<String> rows() {
        // Idling the main looper first lets pending spinner and text callbacks run loadList before
        // the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list_supplies);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    @Test
    public void freshInstallListsTheSampleRowsByNameWithTheCount() {
        // The six sample names are in case-insensitive order, and the subtitle counts every stored
        // row.
        assertEquals(Arrays.asList("Copic Sketch - R29 Lipstick Red", "Distress Ink - Worn Lipstick",
                "Lawn Fawn - Hello Sunshine", "Memento Tuxedo Black", "Neenah Classic Crest 80lb",
                "Nesting Circles Dies"), rows());
        assertEquals("6 supplies", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void categoryFilterAndSearchNarrowTheListAndAnEmptySearchGoesBack() {
        Spinner spinner = activity.findViewById(R.id.spinner_filter);
        assertEquals("All", spinner.getItemAtPosition(0));
        // Position 1 is "Ink", right after "All", and it narrows the list to two rows.
        spinner.setSelection(1);
        assertEquals("Ink", spinner.getSelectedItem());
        assertEquals(Arrays.asList("Distress Ink - Worn Lipstick", "Memento Tuxedo Black"), rows());

        EditText search = activity.findViewById(R.id.edit_search);
        // A search ignores the chosen category, so the lowercase "lipstick" also finds a row
        // outside "Ink"; clearing the field returns to the "Ink" rows.
        search.setText("lipstick");
        assertEquals(Arrays.asList("Copic Sketch - R29 Lipstick Red", "Distress Ink - Worn Lipstick"), rows());
        search.setText("");
        assertEquals(Arrays.asList("Distress Ink - Worn Lipstick", "Memento Tuxedo Black"), rows());
    }

    @Test
    public void addButtonOpensTheFormAndItsResultShowsTheNewRow() {
        ((Button) activity.findViewById(R.id.btn_add)).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddEditActivity.class.getName(), started.intent.getComponent().getClassName());
        // The add intent has no "item_id" extra, which puts the form in add mode.
        assertFalse(started.intent.hasExtra("item_id"));

        ActivityController<AddEditActivity> form = Robolectric.buildActivity(AddEditActivity.class, started.intent).setup();
        ((EditText) form.get().findViewById(R.id.edit_name)).setText("Alpha Glue");
        form.get().findViewById(R.id.btn_save).performClick();
        // The RESULT_OK result makes onActivityResult reload the list, and "Alpha Glue" sorts
        // first; seven is the six samples plus this row.
        shadowOf(activity).receiveResult(started.intent, shadowOf(form.get()).getResultCode(), null);

        assertEquals("Alpha Glue", rows().get(0));
        assertEquals("7 supplies", activity.getSupportActionBar().getSubtitle());
    }

    @Test
    public void tappingARowOpensDetailsAndADeleteThereRefreshesTheList() {
        ListView list = activity.findViewById(R.id.list_supplies);
        // Reading the rows first flushes the looper so the adapter is filled; position 3 is the
        // fourth name in the sorted sample list.
        rows();
        shadowOf(list).performItemClick(3);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // A separate helper resolves the id in the extra to check that it belongs to the tapped
        // row.
        SupplyItem tapped = new DatabaseHelper(activity).getSupply(intent.getLongExtra("item_id", -1));
        assertEquals("Memento Tuxedo Black", tapped.getName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // Handing the details screen's RESULT_OK back reloads the list, which drops the deleted
        // row and brings the subtitle down to 5.
        shadowOf(activity).receiveResult(intent, shadowOf(detail).getResultCode(), null);

        assertFalse(rows().contains("Memento Tuxedo Black"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("5 supplies", activity.getSupportActionBar().getSubtitle());
    }
}
