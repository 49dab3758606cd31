package ir.velsania.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stub server, then MainActivity as the system starts it
 * (the manifest's Application first), waits until home has loaded from the stub, then saves the
 * screen as target/home.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class StartApp extends StubTestBase {

    @Test
    public void start() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cats = act.findViewById(R.id.FragmentHome_RecyclerCategory);
        RecyclerView tops = act.findViewById(R.id.FragmentHome_RecyclerTopList);
        waitUntil(() -> cats.getAdapter() != null && tops.getAdapter() != null);
        // Lets the splash fade out and the lists lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> act.findViewById(R.id.Main_SplashScreen).getVisibility() == View.GONE && cats.getChildCount() > 0);

        View root = act.getWindow().getDecorView();
        // The images come from the stub through Glide, which answers on the main looper.
        waitUntil(() -> imagesShown(tops) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen texts:");
        for (String t : texts(root)) System.out.println("  " + t);
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    static int imagesShown(View v) {
        if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null ? 1 : 0;
        int n = 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += imagesShown(((ViewGroup) v).getChildAt(i));
        return n;
    }
}
