/*
 * Wires a category spinner, a search field and a list to DatabaseHelper queries, and every change
 * to either control ends in loadList. loadList replaces the supplies field and rebuilds the list
 * adapter from the same rows in the same order, so a tapped position maps straight back to an item
 * id. loadCategories rebuilds the spinner and then calls loadList. onActivityResult goes through
 * loadCategories rather than loadList, so categories added or removed by a child screen also show
 * up in the spinner.
 */
package com.garralix.stampsupply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: lists the stored supplies by name, filtered by category or by a search, and
 * opens the add and details screens. Both report RESULT_OK after a change, which reloads the list.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The two request codes only label the launches; onActivityResult reacts to a RESULT_OK from
     * either screen in the same way.
     */
    private static final int REQUEST_ADD = 1001;
    private static final int REQUEST_DETAIL = 1002;

    private DatabaseHelper dbHelper;
    private Spinner categorySpinner;
    private EditText searchEdit;
    private ListView listView;
    /**
     * Replaced as a whole by each loadList call, so index i here is always the row shown at list
     * position i.
     */
    private List<SupplyItem> supplies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dbHelper = new DatabaseHelper(this);
        categorySpinner = findViewById(R.id.spinner_filter);
        searchEdit = findViewById(R.id.edit_search);
        listView = findViewById(R.id.list_supplies);
        Button addBtn = findViewById(R.id.btn_add);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { loadList(); }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { loadList(); }
        });
        // position indexes supplies directly, which holds only while the adapter and supplies are
        // both set by the same loadList call.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent i = new Intent(this, DetailActivity.class);
            i.putExtra("item_id", supplies.get(position).getId());
            startActivityForResult(i, REQUEST_DETAIL);
        });
        addBtn.setOnClickListener(v -> startActivityForResult(new Intent(this, AddEditActivity.class), REQUEST_ADD));

        // Fills the spinner and shows the first list without waiting for a selection callback.
        loadCategories();
    }

    private void loadCategories() {
        // The chosen category stays selected when it still exists after a reload.
        Object chosen = categorySpinner.getSelectedItem();
        List<String> categories = dbHelper.getAllCategories();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        // indexOf gives -1 when nothing was chosen yet (null on the first load) or the old
        // category is gone, and Math.max turns that into 0, the leading "All" entry; a kept "Ink"
        // at index 1 stays at 1.
        categorySpinner.setSelection(Math.max(0, categories.indexOf(chosen)));
        loadList();
    }

    private void loadList() {
        // A search looks through all categories; an empty field shows the chosen category.
        String query = searchEdit.getText().toString();
        supplies = query.isEmpty()
                ? dbHelper.getSuppliesByCategory((String) categorySpinner.getSelectedItem())
                : dbHelper.searchSupplies(query);
        List<String> names = new ArrayList<>();
        for (SupplyItem s : supplies) names.add(s.getName());
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The subtitle uses getCount, the total of stored rows, not the filtered size, so with the
        // "Ink" filter showing two rows it still reads "6 supplies".
        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(dbHelper.getCount() + " supplies");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen, such as leaving by the up arrow, leaves the spinner and the
        // list untouched.
        if (resultCode == RESULT_OK) loadCategories();
    }
}
