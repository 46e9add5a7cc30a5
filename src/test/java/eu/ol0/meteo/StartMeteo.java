package eu.ol0.meteo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import eu.ol0.meteo.places.PlaceIndex;

import pl.mp107.eu.ol0.meteo.R;

/**
 * The start: what the phone's launcher does. Starts Meteo's launcher activity, follows the screen
 * it opens, waits for the place list and prints what the screen shows. Run it with
 * mvn -q test -Dtest=StartMeteo
 */
public class StartMeteo extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Shared with StartTest, which checks the screen this opens and the list it waits for.
        Activity screen = launch();
        ListView list = waitForList(screen);
        settle();
        System.out.println("== " + screen.getActionBar().getTitle());
        // A ListView has child views only for the rows laid out on screen, so this prints the
        // visible rows, not all 40000 places.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + String.join(" | ", texts(list.getChildAt(i))));
        }
    }

    /** Starts the MAIN / LAUNCHER activity and the screen it opens, as the system would. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity that answers MAIN / LAUNCHER in this package is taken; get(0) throws
        // if there is none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // Makes the intent explicit, so the activity is built with the same intent a launcher
        // would send.
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity start = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // The launcher activity must start another screen; if it starts none, next is null and the
        // next line throws.
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /** The places list, once it shows the loaded places. */
    static ListView waitForList(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.layout_list_container);
        // Waits for more than 40000 rows: the 40000 indexed places plus at least one other row,
        // such as the headings StartTest checks.
        waitUntil(() -> PlaceIndex.getInstance(screen).isLoaded() && container.getChildCount() > 0
                && ((ListView) container.getChildAt(0)).getCount() > 40000);
        return (ListView) container.getChildAt(0);
    }
}
