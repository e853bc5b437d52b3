/*
 * Menu screen whose three buttons each start another activity (the anticipation, Amazon and
 * MoreApps screens), all with the same enter and exit animation. The layout is set before any
 * wiring because each button is looked up in it.
 */
package fenvedex.tools.retirementcountdown;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The "More" screen: daily anticipation quotes, the shop and more apps.
 */
public class Entertainment extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entertainment);
        open(findViewById(R.id.anticipationbutton), AnticipationActivity.class);
        open(findViewById(R.id.shopbutton), Amazon.class);
        open(findViewById(R.id.moreappsbutton), MoreApps.class);
    }

    /**
     * Wires one button to start the given activity class. The transition is overridden right after
     * startActivity so that it applies to that launch.
     */
    private void open(Button button, final Class<?> screen) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(view.getContext(), screen));
                overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
            }
        });
    }
}
