/*
 * Checks DatabaseHelper directly on the application context, starting each test from the six
 * sample rows it creates. The tests cover the upgrade rebuild, case-insensitive ordering, search
 * across columns with LIKE wildcards, the category and brand lists, and how entity flags are
 * stored. add inserts a row with only a name and a brand and returns its id.
 */
package com.garralix.stampsupply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void open() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private long add(String name, String brand) {
        SupplyItem item = new SupplyItem();
        item.setName(name);
        item.setBrand(brand);
        return db.addSupply(item);
    }

    private List<String> names(List<SupplyItem> items) {
        List<String> names = new ArrayList<>();
        for (SupplyItem s : items) names.add(s.getName());
        return names;
    }

    @Test
    public void createAddsTheSampleRowsAndUpgradeRebuildsTheTable() {
        assertEquals(6, db.getCount());
        add("Extra", null);
        SQLiteDatabase w = db.getWritableDatabase();
        // Calling onUpgrade directly drops the added row and re-seeds the table, so the count is
        // back to 6 and "Extra" is gone.
        db.onUpgrade(w, 2, 3);
        assertEquals(6, db.getCount());
        assertFalse(names(db.getAllSupplies()).contains("Extra"));
    }

    @Test
    public void suppliesAreOrderedByNameIgnoringCase() {
        // Plain binary ordering would put lowercase "apple" after capital "Z", so "apple Sponge"
        // coming first shows that the order ignores case.
        add("apple Sponge", null);
        add("Zebra Paper", null);
        List<String> names = names(db.getAllSupplies());
        assertEquals("apple Sponge", names.get(0));
        assertEquals("Zebra Paper", names.get(names.size() - 1));
    }

    @Test
    public void searchMatchesEveryTextColumnAndTreatsPercentAndUnderscoreAsWildcards() {
        // Neither search text appears in any sample name, so these hits come from other columns.
        assertEquals(Arrays.asList("Copic Sketch - R29 Lipstick Red"), names(db.searchSupplies("alcohol marker")));
        assertEquals(Arrays.asList("Nesting Circles Dies"), names(db.searchSupplies("S4-114")));
        // In LIKE, "_" matches exactly one character, so "R_9" matches "R29"; "%" matches any run,
        // so "Lipstick%Red" spans the text between the two words.
        assertEquals(Arrays.asList("Copic Sketch - R29 Lipstick Red"), names(db.searchSupplies("R_9")));
        assertEquals(Arrays.asList("Copic Sketch - R29 Lipstick Red"), names(db.searchSupplies("Lipstick%Red")));
        assertEquals(0, db.searchSupplies("Drawer A1").size());
    }

    @Test
    public void onlyTheCategoryListStartsWithAllAndValuesAreTrimmedAndDistinct() {
        // Only the category list gets the leading "All", followed by the stored categories in
        // sorted order; "aLL" in mixed case still returns all six rows.
        assertEquals(Arrays.asList("All", "Ink", "Paper", "Pen", "Stamp", "Template"), db.getAllCategories());
        assertEquals(6, db.getSuppliesByCategory("aLL").size());
        assertEquals(Arrays.asList("Neenah Classic Crest 80lb"), names(db.getSuppliesByCategory("Paper")));

        add("Spare Pad", "Ranger");
        // A brand of only spaces is dropped and " Sakura " is listed trimmed; the added brand that
        // already exists appears once, for a total of seven.
        add("Blank", "   ");
        add("Gel Pen", "  Sakura ");
        List<String> brands = db.getDistinctBrands();
        assertFalse(brands.contains("All"));
        assertEquals(1, brands.stream().filter("Ranger"::equals).count());
        assertTrue(brands.contains("Sakura"));
        assertEquals(7, brands.size());
    }

    @Test
    public void flagsAreStoredAsOneOrZeroAndOnlyOneReadsAsTrue() {
        SupplyItem item = new SupplyItem();
        item.setName("Layered Stencil");
        item.setStencil(true);
        item.setStencilCode("ST-9");
        long id = db.addSupply(item);

        SQLiteDatabase r = db.getReadableDatabase();
        // Reads the raw columns to see the stored integers instead of the converted booleans.
        Cursor c = r.rawQuery("SELECT is_stencil, is_die FROM supplies WHERE _id = ?", new String[]{String.valueOf(id)});
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(0, c.getInt(1));
        c.close();
        // After writing 2 straight into the column, the flag reads false because only 1 counts as
        // true; the code is kept regardless.
        db.getWritableDatabase().execSQL("UPDATE supplies SET is_stencil = 2 WHERE _id = ?", new Object[]{id});
        assertFalse(db.getSupply(id).isStencil());
        assertEquals("ST-9", db.getSupply(id).getStencilCode());
    }
}
