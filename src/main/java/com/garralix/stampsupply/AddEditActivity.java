/*
 * Shows a form for creating or editing one supply record and writes it through DatabaseHelper.
 * onCreate binds the views, fills the category spinner and the brand and classification
 * suggestions from stored distinct values, then either loads the record named by the "item_id"
 * extra or starts a blank form with quantity 1. Picking an image checks the storage permission on
 * older Android versions, then copies the chosen content into a private images folder and keeps
 * that path in selectedImagePath until save. saveItem checks the name and quantity, copies every
 * field into currentItem, and inserts or updates depending on whether the record already has an
 * id.
 */
package com.garralix.stampsupply;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class AddEditActivity extends AppCompatActivity {

    /**
     * These request codes tell the picker result in onActivityResult apart from the permission
     * result in onRequestPermissionsResult, so they only need to differ from each other.
     */
    private static final int REQUEST_PICK_IMAGE = 2001;
    private static final int REQUEST_PERMISSION = 2002;

    private DatabaseHelper dbHelper;
    /**
     * In edit mode this holds the loaded record, and its id decides update versus insert. It stays
     * null in add mode, or when the requested id is not found, until saveItem creates a new
     * SupplyItem.
     */
    private SupplyItem currentItem; // null = add mode

    // Form fields
    private EditText nameEdit, qtyEdit, colorEdit, sizeEdit, descEdit, urlEdit, notesEdit, locationEdit;
    private AutoCompleteTextView brandEdit, classificationEdit;
    private EditText skuEdit;
    private Spinner categorySpinner;
    private ImageView imagePreview;
    private Button pickImageBtn, removeImageBtn, saveBtn;

    // Checkable fields
    private CheckBox checkDie, checkEmbossing, checkStencil, checkStamp, checkHotFoil, checkBetterPress;
    private EditText dieCode, embossingCode, stencilCode, stampCode, hotFoilCode, betterPressCode;

    // State
    private String selectedImagePath = null;

    /**
     * Spinner position i maps to CATEGORIES[i], so order matters. populateFields matches a saved
     * category without regard to case, so "ink" selects index 1. A category not in this list
     * leaves the spinner on its default first entry, "Paper", which saveItem would then write
     * back.
     */
    private final String[] CATEGORIES = {"Paper", "Ink", "Stamp", "Pen", "Template", "Embellishment", "Tool", "Other"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new DatabaseHelper(this);

        // Bind views
        nameEdit = findViewById(R.id.edit_name);
        qtyEdit = findViewById(R.id.edit_qty);
        colorEdit = findViewById(R.id.edit_color);
        brandEdit = findViewById(R.id.edit_brand);
        classificationEdit = findViewById(R.id.edit_classification);
        skuEdit = findViewById(R.id.edit_sku);
        sizeEdit = findViewById(R.id.edit_size);
        descEdit = findViewById(R.id.edit_description);
        urlEdit = findViewById(R.id.edit_url);
        notesEdit = findViewById(R.id.edit_notes);
        locationEdit = findViewById(R.id.edit_location);
        categorySpinner = findViewById(R.id.spinner_category);
        imagePreview = findViewById(R.id.image_preview);
        pickImageBtn = findViewById(R.id.btn_pick_image);
        removeImageBtn = findViewById(R.id.btn_remove_image);
        saveBtn = findViewById(R.id.btn_save);

        checkDie = findViewById(R.id.check_die);
        dieCode = findViewById(R.id.edit_die_code);
        checkEmbossing = findViewById(R.id.check_embossing);
        embossingCode = findViewById(R.id.edit_embossing_code);
        checkStencil = findViewById(R.id.check_stencil);
        stencilCode = findViewById(R.id.edit_stencil_code);
        checkStamp = findViewById(R.id.check_stamp);
        stampCode = findViewById(R.id.edit_stamp_code);
        checkHotFoil = findViewById(R.id.check_hot_foil);
        hotFoilCode = findViewById(R.id.edit_hot_foil_code);
        checkBetterPress = findViewById(R.id.check_better_press);
        betterPressCode = findViewById(R.id.edit_better_press_code);

        // Wire checkbox enables/disables
        wireCheckbox(checkDie, dieCode);
        wireCheckbox(checkEmbossing, embossingCode);
        wireCheckbox(checkStencil, stencilCode);
        wireCheckbox(checkStamp, stampCode);
        wireCheckbox(checkHotFoil, hotFoilCode);
        wireCheckbox(checkBetterPress, betterPressCode);

        // Category spinner
        ArrayAdapter<String> catAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, CATEGORIES);
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(catAdapter);

        // Auto-complete adapters
        setupAutoComplete(brandEdit, dbHelper.getDistinctBrands());
        setupAutoComplete(classificationEdit, dbHelper.getDistinctClassifications());

        // Check if editing existing item
        long itemId = getIntent().getLongExtra("item_id", -1);
        if (itemId != -1) {
            currentItem = dbHelper.getSupply(itemId);
            if (currentItem != null) {
                if (getSupportActionBar() != null) getSupportActionBar().setTitle("Edit Supply");
                populateFields(currentItem);
            }
        } else {
            if (getSupportActionBar() != null) getSupportActionBar().setTitle("Add Supply");
            qtyEdit.setText("1");
        }

        pickImageBtn.setOnClickListener(v -> checkPermissionAndPick());
        // Clearing only the path makes saveItem store null as the image path for this record.
        removeImageBtn.setOnClickListener(v -> {
            selectedImagePath = null;
            imagePreview.setImageResource(R.drawable.ic_placeholder);
            removeImageBtn.setVisibility(View.GONE);
        });
        saveBtn.setOnClickListener(v -> saveItem());
    }

    /**
     * Unchecking clears the code text. The listener runs only when the checked state actually
     * changes, so populateFields sets each code field's enabled state itself.
     */
    private void wireCheckbox(CheckBox cb, EditText codeField) {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                codeField.setEnabled(isChecked);
                if (!isChecked) codeField.setText("");
            }
        });
    }

    private void setupAutoComplete(AutoCompleteTextView view, List<String> values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, values);
        view.setAdapter(adapter);
        // A threshold of 1 shows matching suggestions after the first typed character.
        view.setThreshold(1);
    }

    private void populateFields(SupplyItem item) {
        nameEdit.setText(item.getName());
        qtyEdit.setText(String.valueOf(item.getQuantity()));
        colorEdit.setText(item.getColor());
        brandEdit.setText(item.getBrand());
        classificationEdit.setText(item.getClassification());
        skuEdit.setText(item.getSku());
        sizeEdit.setText(item.getSize());
        descEdit.setText(item.getDescription());
        urlEdit.setText(item.getPurchaseUrl());
        notesEdit.setText(item.getNotes());
        locationEdit.setText(item.getLocation());
        // Keeping the existing path means that saving without touching the image preserves it.
        selectedImagePath = item.getImagePath();

        // Set category spinner
        if (item.getCategory() != null) {
            for (int i = 0; i < CATEGORIES.length; i++) {
                if (CATEGORIES[i].equalsIgnoreCase(item.getCategory())) {
                    categorySpinner.setSelection(i);
                    break;
                }
            }
        }

        // Die fields
        checkDie.setChecked(item.isDie());
        // The code text is set after setChecked, so the listener's clearing on uncheck can never
        // wipe a loaded code.
        dieCode.setText(item.getDieCode());
        dieCode.setEnabled(item.isDie());

        checkEmbossing.setChecked(item.isEmbossingFolder());
        embossingCode.setText(item.getEmbossingFolderCode());
        embossingCode.setEnabled(item.isEmbossingFolder());

        checkStencil.setChecked(item.isStencil());
        stencilCode.setText(item.getStencilCode());
        stencilCode.setEnabled(item.isStencil());

        checkStamp.setChecked(item.isStamp());
        stampCode.setText(item.getStampCode());
        stampCode.setEnabled(item.isStamp());

        checkHotFoil.setChecked(item.isHotFoil());
        hotFoilCode.setText(item.getHotFoilCode());
        hotFoilCode.setEnabled(item.isHotFoil());

        checkBetterPress.setChecked(item.isBetterPress());
        betterPressCode.setText(item.getBetterPressCode());
        betterPressCode.setEnabled(item.isBetterPress());

        // Load image
        if (selectedImagePath != null && new File(selectedImagePath).exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(selectedImagePath);
            if (bmp != null) {
                imagePreview.setImageBitmap(bmp);
                removeImageBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    // ---- Image Selection ----

    private void checkPermissionAndPick() {
        // From API 33 onward, and below API 23, no runtime permission is requested. In between,
        // READ_EXTERNAL_STORAGE must already be granted; otherwise the request is made and the
        // flow continues in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ opens the picker without asking for storage permission
            openImagePicker();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        // GET_CONTENT with the openable category asks for a content URI that can be read as a
        // stream, and the chooser lets the user pick which app supplies it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), REQUEST_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array, as happens when the request is interrupted, is treated
            // the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                Toast.makeText(this, "Permission needed to select images", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                try {
                    // Save image to app's private files dir
                    File imagesDir = new File(getFilesDir(), "images");
                    if (!imagesDir.exists()) imagesDir.mkdirs();

                    // A random UUID gives every picked image its own file, so picking again never
                    // overwrites an earlier copy. The bytes are copied unchanged whatever the
                    // ".jpg" extension says.
                    String filename = "img_" + UUID.randomUUID().toString() + ".jpg";
                    File dest = new File(imagesDir, filename);

                    try (InputStream in = getContentResolver().openInputStream(uri);
                         FileOutputStream out = new FileOutputStream(dest)) {
                        byte[] buf = new byte[4096];
                        int read;
                        while ((read = in.read(buf)) > 0) out.write(buf, 0, read);
                    }

                    selectedImagePath = dest.getAbsolutePath();

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A sample size of 2 decodes at half width and height, so a 4000x3000 photo
                    // previews as 2000x1500. The stored file keeps its full size.
                    opts.inSampleSize = 2;
                    Bitmap bmp = BitmapFactory.decodeFile(selectedImagePath, opts);
                    imagePreview.setImageBitmap(bmp);
                    removeImageBtn.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to load image: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // ---- Save ----

    private void saveItem() {
        // The name is trimmed first, so a whitespace-only name is rejected and focus moves to the
        // field.
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setError("Name is required");
            nameEdit.requestFocus();
            return;
        }

        int qty;
        try {
            // Empty text, non-digits, or a value outside int range all fail to parse; for example,
            // "abc" shows an error and nothing is saved.
            qty = Integer.parseInt(qtyEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            qtyEdit.setError("Enter a valid number");
            return;
        }

        // Negative quantities are clamped rather than rejected, so "-3" saves as 0.
        if (qty < 0) qty = 0;

        if (currentItem == null) currentItem = new SupplyItem();

        currentItem.setName(name);
        currentItem.setCategory((String) categorySpinner.getSelectedItem());
        currentItem.setQuantity(qty);
        currentItem.setColor(colorEdit.getText().toString().trim());
        currentItem.setBrand(brandEdit.getText().toString().trim());
        currentItem.setClassification(classificationEdit.getText().toString().trim());
        currentItem.setSku(skuEdit.getText().toString().trim());
        currentItem.setSize(sizeEdit.getText().toString().trim());
        currentItem.setDescription(descEdit.getText().toString().trim());
        currentItem.setPurchaseUrl(urlEdit.getText().toString().trim());
        currentItem.setNotes(notesEdit.getText().toString().trim());
        currentItem.setLocation(locationEdit.getText().toString().trim());
        currentItem.setImagePath(selectedImagePath);
        currentItem.setLastUpdated(System.currentTimeMillis());

        // Each code is stored only when its checkbox is checked. An unchecked type gets null
        // rather than an empty string.
        currentItem.setDie(checkDie.isChecked());
        currentItem.setDieCode(checkDie.isChecked() ? dieCode.getText().toString().trim() : null);

        currentItem.setEmbossingFolder(checkEmbossing.isChecked());
        currentItem.setEmbossingFolderCode(checkEmbossing.isChecked() ? embossingCode.getText().toString().trim() : null);

        currentItem.setStencil(checkStencil.isChecked());
        currentItem.setStencilCode(checkStencil.isChecked() ? stencilCode.getText().toString().trim() : null);

        currentItem.setStamp(checkStamp.isChecked());
        currentItem.setStampCode(checkStamp.isChecked() ? stampCode.getText().toString().trim() : null);

        currentItem.setHotFoil(checkHotFoil.isChecked());
        currentItem.setHotFoilCode(checkHotFoil.isChecked() ? hotFoilCode.getText().toString().trim() : null);

        currentItem.setBetterPress(checkBetterPress.isChecked());
        currentItem.setBetterPressCode(checkBetterPress.isChecked() ? betterPressCode.getText().toString().trim() : null);

        // An id of 0 is treated as never stored. The id returned by addSupply is put on the object
        // so it no longer counts as new.
        if (currentItem.getId() == 0) {
            long id = dbHelper.addSupply(currentItem);
            currentItem.setId(id);
            Toast.makeText(this, "Supply added", Toast.LENGTH_SHORT).show();
        } else {
            dbHelper.updateSupply(currentItem);
            Toast.makeText(this, "Supply updated", Toast.LENGTH_SHORT).show();
        }

        // This reports success to the launching activity before closing. The Up button and back
        // navigation finish without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen without saving, so unsaved edits are discarded.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
