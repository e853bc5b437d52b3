package fenvedex.tools.retirementcountdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import quotesapi.QuotesServer;

/**
 * Starts the app under Robolectric, its host here, as the launcher does: the MAIN/LAUNCHER
 * activity of the manifest. The countdown ticks for a few seconds, then the texts on the screen
 * are printed and a screenshot is written to target/start-screen.png. Run it with
 * mvn -q test -Dtest=StartApp (README); it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The daily quotes come from the local stand-in of the quotes server. The retirement date
        // is one a user could have picked in Settings: 30 June, five years from now, at 5 PM.
        QuotesServer quotes = new QuotesServer(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("quotesServer", "http://127.0.0.1:" + quotes.getPort())
                .putInt("year", java.time.LocalDate.now().getYear() + 5).putInt("month", 6).putInt("day", 30)
                .putInt("hour", 17).putInt("minute", 0).putString("monthname", "Jun").commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity app = Robolectric.buildActivity(main, launch).setup().get();

        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Started " + launcher.activityInfo.name + "; the screen shows:");
        print(app.getWindow().getDecorView());

        View screen = app.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        quotes.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
