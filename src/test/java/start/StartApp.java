package start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.LicenseServerStandIn;
import stubs.TradeServerStandIn;

/**
 * The README's start: resolves the launcher from the manifest as Android does, runs its lifecycle with what start-up
 * needs from stubs/, prints what the screen shows and writes target/start.png. Not part of the default test run
 * (run it with: mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the user grants what the manifest asks for, as on first start
        String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // start-up's servers, from stubs/: the licence server (it refuses every key) and the trade server
        LicenseServerStandIn licence = new LicenseServerStandIn();
        TradeServerStandIn trade = new TradeServerStandIn();
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("LICENSE_HOST", licence.host()).putString("TRADE_SERVER_HOST", trade.host()).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen " + activity.getClass().getName() + ":");
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        root.layout(0, 0, 360, 640);
        root.draw(new Canvas(bitmap));
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            Canvas c = new Canvas(bitmap);
            c.translate((360 - d.getWidth()) / 2f, (640 - d.getHeight()) / 2f);
            d.draw(c);
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        System.out.println("licence server was asked for: " + licence.getAskedKeys());
        licence.close();
        trade.close();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
