/*
 * Fills the info layout with the app name from the string resources and a "Version " label built
 * from the build's version name.
 */
package fenvedex.tools.retirementcountdown;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class Info extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        TextView name = findViewById(R.id.infoname);
        TextView version = findViewById(R.id.infoversion);
        name.setText(getResources().getString(R.string.app_name));
        version.setText("Version " + BuildConfig.VERSION_NAME);
    }
}
