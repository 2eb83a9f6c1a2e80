/*
 * Stores craft-supply records in one SQLite table and converts them to and from SupplyItem
 * objects. SQLiteOpenHelper calls onCreate on the first open, which builds the table and seeds six
 * sample rows. A version change drops the table and rebuilds it, so existing rows are lost. Each
 * public read or write opens the database, runs one statement, closes the database again and
 * returns plain Java values, so callers never hold a cursor. Reads funnel through getSupplies and
 * cursorToItem, writes through toContentValues, and the column constants are the single place each
 * column name is spelled.
 */
package com.garralix.stampsupply;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "stamp_supplies.db";
    /**
     * Raising this number makes onUpgrade run on the next open, which drops and recreates the
     * table.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_SUPPLIES = "supplies";

    /**
     * The AUTOINCREMENT primary key; every single-row lookup, update and delete below binds it as
     * the only WHERE argument.
     */
    public static final String COL_ID               = "_id";
    public static final String COL_NAME             = "name";
    public static final String COL_CATEGORY         = "category";
    public static final String COL_QUANTITY         = "quantity";
    public static final String COL_COLOR            = "color";
    public static final String COL_BRAND            = "brand";
    public static final String COL_CLASSIFICATION   = "classification";
    public static final String COL_SKU              = "sku";
    public static final String COL_SIZE             = "size";
    public static final String COL_DESCRIPTION      = "description";
    public static final String COL_PURCHASE_URL     = "purchase_url";
    public static final String COL_IMAGE_PATH       = "image_path";
    public static final String COL_NOTES            = "notes";
    public static final String COL_LOCATION         = "location";
    /**
     * Both timestamps hold milliseconds since the epoch, as produced by
     * System.currentTimeMillis().
     */
    public static final String COL_DATE_ADDED       = "date_added";
    public static final String COL_LAST_UPDATED     = "last_updated";
    /**
     * Each is_* column is a flag paired with a free-text code column; the flag defaults to 0, so a
     * row inserted without it reads back as false.
     */
    public static final String COL_IS_DIE           = "is_die";
    public static final String COL_DIE_CODE         = "die_code";
    public static final String COL_IS_EMBOSSING     = "is_embossing_folder";
    public static final String COL_EMBOSSING_CODE   = "embossing_folder_code";
    public static final String COL_IS_STENCIL       = "is_stencil";
    public static final String COL_STENCIL_CODE     = "stencil_code";
    public static final String COL_IS_STAMP         = "is_stamp";
    public static final String COL_STAMP_CODE       = "stamp_code";
    public static final String COL_IS_HOT_FOIL      = "is_hot_foil";
    public static final String COL_HOT_FOIL_CODE    = "hot_foil_code";
    public static final String COL_IS_BETTER_PRESS  = "is_better_press";
    public static final String COL_BETTER_PRESS_CODE = "better_press_code";

    /**
     * Only name is NOT NULL, and quantity defaults to 1 when an insert omits it; all other columns
     * may be NULL.
     */
    private static final String CREATE_TABLE =
        "CREATE TABLE " + TABLE_SUPPLIES + " ("
        + COL_ID               + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + COL_NAME             + " TEXT NOT NULL, "
        + COL_CATEGORY         + " TEXT, "
        + COL_QUANTITY         + " INTEGER DEFAULT 1, "
        + COL_COLOR            + " TEXT, "
        + COL_BRAND            + " TEXT, "
        + COL_CLASSIFICATION   + " TEXT, "
        + COL_SKU              + " TEXT, "
        + COL_SIZE             + " TEXT, "
        + COL_DESCRIPTION      + " TEXT, "
        + COL_PURCHASE_URL     + " TEXT, "
        + COL_IMAGE_PATH       + " TEXT, "
        + COL_NOTES            + " TEXT, "
        + COL_LOCATION         + " TEXT, "
        + COL_DATE_ADDED       + " INTEGER, "
        + COL_LAST_UPDATED     + " INTEGER, "
        + COL_IS_DIE           + " INTEGER DEFAULT 0, "
        + COL_DIE_CODE         + " TEXT, "
        + COL_IS_EMBOSSING     + " INTEGER DEFAULT 0, "
        + COL_EMBOSSING_CODE   + " TEXT, "
        + COL_IS_STENCIL       + " INTEGER DEFAULT 0, "
        + COL_STENCIL_CODE     + " TEXT, "
        + COL_IS_STAMP         + " INTEGER DEFAULT 0, "
        + COL_STAMP_CODE       + " TEXT, "
        + COL_IS_HOT_FOIL      + " INTEGER DEFAULT 0, "
        + COL_HOT_FOIL_CODE    + " TEXT, "
        + COL_IS_BETTER_PRESS  + " INTEGER DEFAULT 0, "
        + COL_BETTER_PRESS_CODE + " TEXT"
        + ");";

    public DatabaseHelper(Context context) {
        // A null factory means the default cursor factory; the database file is only opened on the
        // first getReadableDatabase or getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table must exist before insertSampleData runs, so this order cannot be swapped.
        db.execSQL(CREATE_TABLE);
        insertSampleData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All rows, user-entered ones included, are discarded regardless of oldVersion; onCreate
        // then rebuilds the schema and reseeds the samples.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUPPLIES);
        onCreate(db);
    }

    private void insertSampleData(SQLiteDatabase db) {
        // One timestamp is shared by all samples, so they carry identical added and updated times.
        long now = System.currentTimeMillis();
        insertSample(db, "Distress Ink - Worn Lipstick", "Ink", 2, "Pink", "Ranger", "Distress",
                "DI-WL01", "Pad", "Classic Distress Ink pad", "https://www.rangerink.com", null, "Drawer A1", now);
        insertSample(db, "Memento Tuxedo Black", "Ink", 1, "Black", "Tsukineko", "Dye Ink",
                "ME-TB", "Pad", "Archival dye ink", "https://www.tsukineko.com", null, "Drawer A1", now);
        insertSample(db, "Neenah Classic Crest 80lb", "Paper", 50, "White", "Neenah", "Cardstock",
                "NCC-80", "8.5x11", "Smooth cardstock", "https://www.neenahpaper.com", null, "Shelf B", now);
        insertSample(db, "Lawn Fawn - Hello Sunshine", "Stamp", 1, "N/A", "Lawn Fawn", "Clear Stamp",
                "LF-HS01", "4x6", "Cute floral and sentiment set", "https://www.lawnfawn.com", null, "Stamp Binder 1", now);
        insertSample(db, "Copic Sketch - R29 Lipstick Red", "Pen", 1, "Red", "Copic", "Alcohol Marker",
                "R29", "Marker", "Alcohol marker for coloring", "https://www.copic.jp", null, "Marker Case", now);
        // This sample passes null for the purchase URL, so that column stays NULL and
        // DetailActivity hides its link button.
        insertSample(db, "Nesting Circles Dies", "Template", 1, "N/A", "Spellbinders", "Nesting Die",
                "S4-114", "Various", "Metal cutting dies for circles", null, null, "Die Storage", now);
    }

    /**
     * Writes one seed row from positional arguments; notes and every is_* and code column are not
     * put, so they take NULL or the 0 default.
     */
    private void insertSample(SQLiteDatabase db, String name, String cat, int qty, String color,
                               String brand, String classification, String sku, String size,
                               String desc, String url, String img, String loc, long now) {
        ContentValues cv = new ContentValues();
        cv.put(COL_NAME,           name);
        cv.put(COL_CATEGORY,       cat);
        cv.put(COL_QUANTITY,       qty);
        cv.put(COL_COLOR,          color);
        cv.put(COL_BRAND,          brand);
        cv.put(COL_CLASSIFICATION, classification);
        cv.put(COL_SKU,            sku);
        cv.put(COL_SIZE,           size);
        cv.put(COL_DESCRIPTION,    desc);
        cv.put(COL_PURCHASE_URL,   url);
        cv.put(COL_IMAGE_PATH,     img);
        cv.put(COL_LOCATION,       loc);
        cv.put(COL_DATE_ADDED,     now);
        cv.put(COL_LAST_UPDATED,   now);
        // insert reports failure by returning -1, and the seed step discards that value.
        db.insert(TABLE_SUPPLIES, null, cv);
    }

    // ── CRUD ──────────────────────────────────────────────────────────────────

    public long addSupply(SupplyItem item) {
        // toContentValues leaves out _id, so SQLite assigns a new key; the returned value is that
        // row id, or -1 if the insert fails, for example when the name is null.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv  = toContentValues(item);
        long id = db.insert(TABLE_SUPPLIES, null, cv);
        // The database is closed after every call, so the next call opens it again.
        db.close();
        return id;
    }

    public int updateSupply(SupplyItem item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv  = toContentValues(item);
        // Replaces whatever lastUpdated the item carried, while dateAdded is written back
        // unchanged from the item.
        cv.put(COL_LAST_UPDATED, System.currentTimeMillis());
        // Returns the matched row count: 1 for an existing id, 0 if that row has since been
        // deleted.
        int rows = db.update(TABLE_SUPPLIES, cv, COL_ID + " = ?", new String[]{ String.valueOf(item.getId()) });
        db.close();
        return rows;
    }

    public void deleteSupply(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting an id that is not present affects no rows and reports nothing to the caller.
        db.delete(TABLE_SUPPLIES, COL_ID + " = ?", new String[]{ String.valueOf(id) });
        db.close();
    }

    public SupplyItem getSupply(long id) {
        SQLiteDatabase db = getReadableDatabase();
        // Null columns selects every column, which cursorToItem needs.
        Cursor c = db.query(TABLE_SUPPLIES, null, COL_ID + " = ?",
                new String[]{ String.valueOf(id) }, null, null, null);
        SupplyItem item = null;
        // Returns null when no row has this id; DetailActivity treats that as a deleted item.
        if (c != null && c.moveToFirst()) item = cursorToItem(c);
        if (c != null) c.close();
        db.close();
        return item;
    }

    public List<SupplyItem> getAllSupplies() { return getSupplies(null, null); }

    public List<SupplyItem> getSuppliesByCategory(String category) {
        // "All" is the pseudo-category that getAllCategories puts first, so choosing it, in any
        // letter case, or passing null removes the filter.
        if (category == null || category.equalsIgnoreCase("All")) return getAllSupplies();
        return getSupplies(COL_CATEGORY + " = ?", new String[]{ category });
    }

    public List<SupplyItem> searchSupplies(String query) {
        // The text is bound as a parameter rather than spliced into SQL, but % and _ typed by the
        // user still act as LIKE wildcards; "red" becomes %red% and matches "Lipstick Red", since
        // SQLite LIKE ignores ASCII case.
        String like = "%" + query + "%";
        // Seven placeholders, one per searched column, all bound to the same pattern; a row
        // matches if any one column contains the text.
        return getSupplies(
            COL_NAME + " LIKE ? OR " + COL_BRAND + " LIKE ? OR " + COL_COLOR + " LIKE ? OR "
            + COL_DESCRIPTION + " LIKE ? OR " + COL_NOTES + " LIKE ? OR "
            + COL_CLASSIFICATION + " LIKE ? OR " + COL_SKU + " LIKE ?",
            new String[]{ like, like, like, like, like, like, like });
    }

    /**
     * A null selection with null args returns every row; results are sorted by name ignoring case,
     * so "apple" comes before "Banana".
     */
    private List<SupplyItem> getSupplies(String selection, String[] args) {
        List<SupplyItem> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(TABLE_SUPPLIES, null, selection, args, null, null,
                COL_NAME + " COLLATE NOCASE ASC");
        if (c != null) {
            while (c.moveToNext()) list.add(cursorToItem(c));
            c.close();
        }
        db.close();
        return list;
    }

    /**
     * Only categories get the leading "All" entry, the value getSuppliesByCategory treats as no
     * filter.
     */
    public List<String> getAllCategories() { return getDistinctColumn(COL_CATEGORY, true); }
    public List<String> getDistinctBrands()          { return getDistinctColumn(COL_BRAND, false); }
    public List<String> getDistinctClassifications() { return getDistinctColumn(COL_CLASSIFICATION, false); }

    private List<String> getDistinctColumn(String column, boolean includeAll) {
        List<String> result = new ArrayList<>();
        if (includeAll) result.add("All");
        SQLiteDatabase db = getReadableDatabase();
        // The column name is concatenated into the SQL, so only the column constants above should
        // be passed here.
        Cursor c = db.rawQuery(
            "SELECT DISTINCT " + column + " FROM " + TABLE_SUPPLIES
            + " WHERE " + column + " IS NOT NULL AND TRIM(" + column + ") != '' "
            + "ORDER BY " + column + " COLLATE NOCASE", null);
        if (c != null) {
            // The SQL already drops NULL and blank values; trimming happens after DISTINCT, so "
            // Ink" and "Ink" would both be added as "Ink".
            while (c.moveToNext()) { String v = c.getString(0); if (v != null && !v.trim().isEmpty()) result.add(v.trim()); }
            c.close();
        }
        db.close();
        return result;
    }

    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_SUPPLIES, null);
        int count = 0;
        // Leaves count at 0 when the cursor has no first row.
        if (c != null && c.moveToFirst()) { count = c.getInt(0); c.close(); }
        db.close();
        return count;
    }

    // ── Mapping ───────────────────────────────────────────────────────────────
    // Boolean is_* flags are stored as 1 / 0.

    private ContentValues toContentValues(SupplyItem item) {
        // _id is left out, so the same values serve insert, which gets a new key, and update,
        // which names the key in its WHERE clause.
        ContentValues cv = new ContentValues();
        cv.put(COL_NAME,           item.getName());
        cv.put(COL_CATEGORY,       item.getCategory());
        cv.put(COL_QUANTITY,       item.getQuantity());
        cv.put(COL_COLOR,          item.getColor());
        cv.put(COL_BRAND,          item.getBrand());
        cv.put(COL_CLASSIFICATION, item.getClassification());
        cv.put(COL_SKU,            item.getSku());
        cv.put(COL_SIZE,           item.getSize());
        cv.put(COL_DESCRIPTION,    item.getDescription());
        cv.put(COL_PURCHASE_URL,   item.getPurchaseUrl());
        cv.put(COL_IMAGE_PATH,     item.getImagePath());
        cv.put(COL_NOTES,          item.getNotes());
        cv.put(COL_LOCATION,       item.getLocation());
        // Both dates are taken from the item as is; updateSupply replaces lastUpdated afterwards.
        cv.put(COL_DATE_ADDED,     item.getDateAdded());
        cv.put(COL_LAST_UPDATED,   item.getLastUpdated());
        cv.put(COL_IS_DIE,         item.isDie() ? 1 : 0);
        cv.put(COL_DIE_CODE,       item.getDieCode());
        cv.put(COL_IS_EMBOSSING,   item.isEmbossingFolder() ? 1 : 0);
        cv.put(COL_EMBOSSING_CODE, item.getEmbossingFolderCode());
        cv.put(COL_IS_STENCIL,     item.isStencil() ? 1 : 0);
        cv.put(COL_STENCIL_CODE,   item.getStencilCode());
        cv.put(COL_IS_STAMP,       item.isStamp() ? 1 : 0);
        cv.put(COL_STAMP_CODE,     item.getStampCode());
        cv.put(COL_IS_HOT_FOIL,    item.isHotFoil() ? 1 : 0);
        cv.put(COL_HOT_FOIL_CODE,  item.getHotFoilCode());
        cv.put(COL_IS_BETTER_PRESS, item.isBetterPress() ? 1 : 0);
        cv.put(COL_BETTER_PRESS_CODE, item.getBetterPressCode());
        return cv;
    }

    /**
     * Reads the row at the cursor's current position without moving it; columns read with
     * getColumnIndexOrThrow throw if absent, while classification, SKU and the is_* and code
     * columns go through the helpers below, which yield null or 0 instead.
     */
    private SupplyItem cursorToItem(Cursor c) {
        SupplyItem item = new SupplyItem();
        item.setId(           c.getLong(c.getColumnIndexOrThrow(COL_ID)));
        item.setName(         c.getString(c.getColumnIndexOrThrow(COL_NAME)));
        item.setCategory(     c.getString(c.getColumnIndexOrThrow(COL_CATEGORY)));
        item.setQuantity(     c.getInt(c.getColumnIndexOrThrow(COL_QUANTITY)));
        item.setColor(        c.getString(c.getColumnIndexOrThrow(COL_COLOR)));
        item.setBrand(        c.getString(c.getColumnIndexOrThrow(COL_BRAND)));
        item.setClassification(getStringSafe(c, COL_CLASSIFICATION));
        item.setSku(          getStringSafe(c, COL_SKU));
        item.setSize(         c.getString(c.getColumnIndexOrThrow(COL_SIZE)));
        item.setDescription(  c.getString(c.getColumnIndexOrThrow(COL_DESCRIPTION)));
        item.setPurchaseUrl(  c.getString(c.getColumnIndexOrThrow(COL_PURCHASE_URL)));
        item.setImagePath(    c.getString(c.getColumnIndexOrThrow(COL_IMAGE_PATH)));
        item.setNotes(        c.getString(c.getColumnIndexOrThrow(COL_NOTES)));
        item.setLocation(     c.getString(c.getColumnIndexOrThrow(COL_LOCATION)));
        item.setDateAdded(    c.getLong(c.getColumnIndexOrThrow(COL_DATE_ADDED)));
        item.setLastUpdated(  c.getLong(c.getColumnIndexOrThrow(COL_LAST_UPDATED)));
        // Only the exact value 1 counts as true, and a NULL flag reads as 0, so false.
        item.setDie(          getIntSafe(c, COL_IS_DIE) == 1);
        item.setDieCode(      getStringSafe(c, COL_DIE_CODE));
        item.setEmbossingFolder(getIntSafe(c, COL_IS_EMBOSSING) == 1);
        item.setEmbossingFolderCode(getStringSafe(c, COL_EMBOSSING_CODE));
        item.setStencil(      getIntSafe(c, COL_IS_STENCIL) == 1);
        item.setStencilCode(  getStringSafe(c, COL_STENCIL_CODE));
        item.setStamp(        getIntSafe(c, COL_IS_STAMP) == 1);
        item.setStampCode(    getStringSafe(c, COL_STAMP_CODE));
        item.setHotFoil(      getIntSafe(c, COL_IS_HOT_FOIL) == 1);
        item.setHotFoilCode(  getStringSafe(c, COL_HOT_FOIL_CODE));
        item.setBetterPress(  getIntSafe(c, COL_IS_BETTER_PRESS) == 1);
        item.setBetterPressCode(getStringSafe(c, COL_BETTER_PRESS_CODE));
        return item;
    }

    private String getStringSafe(Cursor c, String col) {
        int idx = c.getColumnIndex(col);
        // A column absent from the cursor (index -1) or a NULL cell both give null.
        return (idx < 0 || c.isNull(idx)) ? null : c.getString(idx);
    }
    private int getIntSafe(Cursor c, String col) {
        int idx = c.getColumnIndex(col);
        // A column absent from the cursor or a NULL cell both give 0.
        return (idx < 0 || c.isNull(idx)) ? 0 : c.getInt(idx);
    }
}
