/*
 * Static screen helpers. One builds a name dialog whose Save writes the typed text both to a
 * TextView and to the default preferences; the other attaches a given adapter to a grid.
 */
package fenvedex.tools.retirementcountdown;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

public class Utils {

    /**
     * Asks for the name in the user_input_dialog_box dialog. Save shows it in nameView and stores
     * it under "name", which the main screen reads; Cancel changes nothing.
     */
    public static void showDialog(Context context, String name, final TextView nameView) {
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View promptUserInput = LayoutInflater.from(context).inflate(R.layout.user_input_dialog_box, null);
        TextView title = promptUserInput.findViewById(R.id.dialogTitle);
        title.setText("Name");
        final EditText userInputDialogEditText = promptUserInput.findViewById(R.id.userInputDialog);
        // Prefills the current name, so Save without edits stores it unchanged.
        userInputDialogEditText.setText(name);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // setCancelable(false) blocks the back key and outside taps, so the dialog closes only
        // through Save or Cancel.
        new AlertDialog.Builder(context, R.style.Dialog1)
                .setView(promptUserInput)
                .setCancelable(false)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String newName = userInputDialogEditText.getText().toString();
                        // The view is updated before the preference write. Because apply stores
                        // asynchronously, the new name appears at once, before it reaches disk.
                        nameView.setText(newName);
                        sharedPreferences.edit().putString("name", newName).apply();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Puts the themes into the grid of the theme layout.
     */
    public static void setUpThemeGrid(Context context, GridView grid, CustomGrid adapter) {
        // The adapter is attached as given, so its contents and order alone decide what the grid
        // shows.
        grid.setAdapter(adapter);
    }
}
