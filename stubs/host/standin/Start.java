// The start: runs the stand-in server, opens the manifest's launcher activity in Robolectric (the
// app's host here) with the Symatech application, and prints what is on the screen, following the
// activities the app starts from there.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        dalvik.system.CloseGuard.setEnabled(false);
        StandInServer server = new StandInServer(Integer.getInteger("standin.port"));
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            for (int i = 0; intent != null && i < 2; i++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                System.out.println("Activity: " + activity.getClass().getName() + "  title: " + activity.getTitle());
                print(activity.getWindow().getDecorView());
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null) System.out.println("Started: " + intent.getComponent().getClassName());
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
