package fenvedex.tools.retirementcountdown;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's retirement to-dos, kept in order as a JSON array under "todolist" in the default
 * preferences. Add appends the typed text, a tap on an item removes it.
 */
public class ToDoList extends Activity {
    SharedPreferences sP;
    ArrayList<String> todos = new ArrayList<String>();
    ArrayAdapter<String> adapter;
    EditText input;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todolist);
        sP = PreferenceManager.getDefaultSharedPreferences(this);
        input = findViewById(R.id.todoinput);
        Button add = findViewById(R.id.addtodo);
        ListView list = findViewById(R.id.todolist);

        try {
            // With nothing stored, the "[]" default parses to an empty array, so a first launch
            // shows an empty list without reaching the catch.
            JSONArray stored = new JSONArray(sP.getString("todolist", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                todos.add(stored.getString(i));
            }
        } catch (JSONException e) {
            // an unreadable list starts empty
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, todos);
        list.setAdapter(adapter);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed text is what gets stored; blank or whitespace-only input adds nothing.
                // For example, "  pack boxes " is stored as "pack boxes" and "   " is ignored.
                String text = input.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                todos.add(text);
                input.setText("");
                save();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                todos.remove(position);
                save();
            }
        });
    }

    private void save() {
        adapter.notifyDataSetChanged();
        sP.edit().putString("todolist", new JSONArray(todos).toString()).apply();
    }
}
