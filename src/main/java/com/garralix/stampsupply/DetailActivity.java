/*
 * Shows one supply record, found by the id in the intent extra "item_id", and offers open-link,
 * edit and delete actions. loadItem reads the row through DatabaseHelper and fills the views; it
 * runs at startup and again when AddEditActivity returns RESULT_OK. An edit or a delete sets
 * RESULT_OK on this activity so the screen that opened it can refresh. If the extra is missing or
 * the row no longer exists, a toast is shown and the activity finishes.
 */
package com.garralix.stampsupply;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetailActivity extends AppCompatActivity {
    private DatabaseHelper dbHelper;
    private long itemId;
    private SupplyItem item;
    private ImageView imageView;
    private TextView nameText, categoryText, qtyText, colorText, brandText, sizeText, descText, urlText, notesText, locationText, datesText;
    private TextView skuText, classificationText, entitiesText;
    private Button openLinkBtn, editBtn, deleteBtn;
    /**
     * Request code that onActivityResult checks to recognise the edit screen's result.
     */
    private static final int REQUEST_EDIT = 3001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); getSupportActionBar().setTitle("Supply Details"); }

        dbHelper = new DatabaseHelper(this);
        // -1 is the default when the extra is absent; AUTOINCREMENT row ids start at 1, so it
        // never names a real row.
        itemId = getIntent().getLongExtra("item_id", -1);
        // The return stops view lookup and loading once finish has been requested.
        if (itemId == -1) { Toast.makeText(this,"Item not found",Toast.LENGTH_SHORT).show(); finish(); return; }

        imageView = findViewById(R.id.detail_image);
        nameText = findViewById(R.id.detail_name);
        categoryText = findViewById(R.id.detail_category);
        qtyText = findViewById(R.id.detail_qty);
        colorText = findViewById(R.id.detail_color);
        brandText = findViewById(R.id.detail_brand);
        sizeText = findViewById(R.id.detail_size);
        descText = findViewById(R.id.detail_description);
        urlText = findViewById(R.id.detail_url);
        notesText = findViewById(R.id.detail_notes);
        locationText = findViewById(R.id.detail_location);
        datesText = findViewById(R.id.detail_dates);
        openLinkBtn = findViewById(R.id.btn_open_link);
        editBtn = findViewById(R.id.btn_edit);
        deleteBtn = findViewById(R.id.btn_delete);

        editBtn.setOnClickListener(v -> {
            Intent i = new Intent(this, AddEditActivity.class);
            i.putExtra("item_id", itemId);
            // The outcome arrives in onActivityResult, which reloads the row on success.
            startActivityForResult(i, REQUEST_EDIT);
        });

        deleteBtn.setOnClickListener(v -> confirmDelete());

        openLinkBtn.setOnClickListener(v -> {
            if (item != null && item.getPurchaseUrl() != null && !item.getPurchaseUrl().isEmpty()) {
                String url = item.getPurchaseUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) url = "https://" + url;
                try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); }
                catch (Exception e) { Toast.makeText(this, "Cannot open link", Toast.LENGTH_SHORT).show(); }
            }
        });

        // Runs after the listeners are attached; they read item only when clicked, so a null item
        // just makes the link button do nothing.
        loadItem();
    }

    private void loadItem() {
        item = dbHelper.getSupply(itemId);
        // Covers a row deleted elsewhere after its id was passed in.
        if (item == null) { Toast.makeText(this,"Item no longer exists",Toast.LENGTH_SHORT).show(); finish(); return; }

        nameText.setText(item.getName());
        categoryText.setText(safe(item.getCategory()));
        qtyText.setText(String.valueOf(item.getQuantity()));
        colorText.setText(safe(item.getColor()));
        brandText.setText(safe(item.getBrand()));
        sizeText.setText(safe(item.getSize()));

        // SKU, classification and entity types are shown above the description
        StringBuilder extraInfo = new StringBuilder();
        if (notEmpty(item.getClassification())) extraInfo.append("Classification: ").append(item.getClassification()).append("\n");
        if (notEmpty(item.getSku())) extraInfo.append("Item Number / SKU: ").append(item.getSku()).append("\n");

        StringBuilder entities = new StringBuilder();
        // Each set flag adds its label and its code in brackets; a die with code " AB12 " gives
        // "Die [AB12]  ", and the trailing spaces are trimmed when the line is built.
        if (item.isDie()) entities.append("Die").append(code(item.getDieCode())).append("  ");
        if (item.isEmbossingFolder()) entities.append("Embossing Folder").append(code(item.getEmbossingFolderCode())).append("  ");
        if (item.isStencil()) entities.append("Stencil").append(code(item.getStencilCode())).append("  ");
        if (item.isStamp()) entities.append("Stamp").append(code(item.getStampCode())).append("  ");
        if (item.isHotFoil()) entities.append("Hot Foil").append(code(item.getHotFoilCode())).append("  ");
        if (item.isBetterPress()) entities.append("Better Press").append(code(item.getBetterPressCode())).append("  ");
        if (entities.length() > 0) extraInfo.append("Entity Types: ").append(entities.toString().trim()).append("\n");

        String desc = safe(item.getDescription());
        // When extra info exists, the "—" placeholder for an empty description is dropped, so
        // classification "Dye Ink" with no description shows just "Classification: Dye Ink" after
        // trim.
        if (extraInfo.length() > 0) desc = extraInfo.toString() + "\n" + (desc.equals("—") ? "" : desc);
        descText.setText(desc.trim());

        notesText.setText(safe(item.getNotes()));
        locationText.setText(safe(item.getLocation()));

        // Uses the device locale for month names and the AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
        String added = sdf.format(new Date(item.getDateAdded()));
        String updated = sdf.format(new Date(item.getLastUpdated()));
        datesText.setText("Added: " + added + "\nUpdated: " + updated);

        // The placeholder is set first so that a missing file or a decode that throws still leaves
        // an image in place.
        imageView.setImageResource(R.drawable.ic_placeholder);
        if (item.getImagePath() != null && new File(item.getImagePath()).exists()) {
            try { imageView.setImageBitmap(BitmapFactory.decodeFile(item.getImagePath())); } catch (Exception ignored) {}
        }

        // A URL made only of spaces counts as missing and hides the button.
        boolean hasLink = item.getPurchaseUrl() != null && !item.getPurchaseUrl().trim().isEmpty();
        openLinkBtn.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        urlText.setText(hasLink ? item.getPurchaseUrl() : "—");
    }

    /**
     * Formats a code as " [AB12]"; a null or blank code adds nothing.
     */
    private String code(String c) { return (c == null || c.trim().isEmpty()) ? "" : " [" + c.trim() + "]"; }
    private String safe(String s) { return (s == null || s.trim().isEmpty()) ? "—" : s; }
    private boolean notEmpty(String s) { return s != null && !s.trim().isEmpty(); }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
            .setTitle("Delete Supply").setMessage("Permanently delete \"" + item.getName() + "\"?")
            .setPositiveButton("Delete", (d,w) -> {
                // The image file is removed before the database row, and both happen only after
                // the user confirms.
                if (item.getImagePath() != null) { try { new File(item.getImagePath()).delete(); } catch (Exception ignored) {} }
                dbHelper.deleteSupply(itemId);
                Toast.makeText(this,"Deleted",Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            })
            .setNegativeButton("Cancel", null).show();
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Passes RESULT_OK on so the screen that opened this one also learns of the edit.
        if (req == REQUEST_EDIT && res == RESULT_OK) { loadItem(); setResult(RESULT_OK); }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes, leaving any result set earlier unchanged.
        if (item.getItemId() == android.R.id.home) { finish(); return true; }
        return super.onOptionsItemSelected(item);
    }
}
