package ru.obvonex.tabletpos.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ru.obvonex.tabletpos.ui.screen.StartActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not part of the test suite): under Robolectric it creates the real
 * Application, launches StartActivity and follows the screens it starts, as a new user would see
 * them, then writes the screen on top to target/start-screen.png and the app's log to
 * target/start-log.txt. Run: mvn test -Dtest=StartScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenshot {

    @Test
    public void start() throws Exception {
        File target = new File("target");
        target.mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(target, "start-log.txt")), true, "UTF-8");
        StartChain.startSignIn();
        StartChain.grantLocation();

        Activity top = Robolectric.buildActivity(StartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)).setup().get();
        for (int i = 0; i < 5; i++) {
            Intent next = StartChain.settle(top, 30000);
            if (next == null)
                break;
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        ShadowLog.stream.println("start screen: " + top.getClass().getName());

        View root = top.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(target, "start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        shadowOf(top).getNextStartedActivity();
    }
}
