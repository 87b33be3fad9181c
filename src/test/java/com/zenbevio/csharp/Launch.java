/*
 * Launches the game activity with the game server running and prints its view tree before and
 * after the launch animation is removed. It then renders the final tree into a PNG. print and draw
 * both walk the view hierarchy depth first and skip views that are not VISIBLE. draw also carries
 * each parent's position, scroll and alpha down to its children, and fill and color turn a view's
 * background or drawable into an AWT colour.
 */
package com.zenbevio.csharp;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritra.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The start command (README): launches UnityPlayerActivity as the launcher would, through create,
 * start and resume, with the game-server stand-in running, and prints what is on the screen; then
 * does what the game does once its first scene is up (NativeManager.removeLaunch), prints the screen
 * again and saves it to target/launch.png. Robolectric's native graphics has no Linux Arm build, so
 * the picture is drawn here from the views' colours and texts. Its name keeps it out of the test
 * run; run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        GameServer server = GameServer.start(GameServer.DEFAULT_PORT);
        System.out.println("game server: " + server.url());
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class)
                .create().start().resume().visible().windowFocusChanged(true).get();
        // Idling runs whatever the activity posted during launch before the screen is printed.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("on the screen after launch:");
        print(root, "  ");

        NativeManager.removeLaunch();
        // The looper is idled again so any work the removal posted has run before the second
        // print.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("on the screen once the game removes the launch animation:");
        print(root, "  ");

        // Each side is at least 1 because BufferedImage rejects a zero width or height, which a
        // root that was never laid out would give.
        BufferedImage image = new BufferedImage(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        draw(g, root, 0, 0, 1f);
        g.dispose();
        File file = new File(System.getProperty("user.dir"), "target/launch.png");
        // mkdirs creates the target directory when it is missing, since ImageIO.write cannot open
        // a file in a directory that does not exist.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        System.out.println("screenshot: " + file);
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + " alpha=" + view.getAlpha();
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** Fills each visible view with its background (and an ImageView's drawable) colour, then its text. */
    private static void draw(Graphics2D g, View view, int x, int y, float alpha) {
        // Alpha multiplies down the tree: a child at 0.5 under a parent at 0.5 draws at 0.25, and
        // a product of 0 prunes the subtree.
        alpha *= view.getAlpha();
        if (view.getVisibility() != View.VISIBLE || alpha <= 0f) {
            return;
        }
        // Left and top are relative to the parent, so adding them to the parent's origin gives
        // image coordinates.
        x += view.getLeft();
        y += view.getTop();
        fill(g, view.getBackground(), x, y, view, alpha);
        if (view instanceof ImageView) {
            fill(g, ((ImageView) view).getDrawable(), x, y, view, alpha);
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            g.setColor(color(text.getCurrentTextColor(), alpha));
            // The text size in pixels becomes the AWT font size.
            g.setFont(g.getFont().deriveFont(text.getTextSize()));
            int width = g.getFontMetrics().stringWidth(text.getText().toString());
            // The text is centred horizontally, and its baseline sits at (height + ascent) / 2:
            // for a 100 px view with a 20 px ascent, the baseline is 60 px below the top.
            g.drawString(text.getText().toString(), x + (view.getWidth() - width) / 2,
                    y + (view.getHeight() + g.getFontMetrics().getAscent()) / 2);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are shifted by the parent's scroll offset, so scrolled content draws
                // where it appears.
                draw(g, group.getChildAt(i), x - view.getScrollX(), y - view.getScrollY(), alpha);
            }
        }
    }

    private static void fill(Graphics2D g, Drawable drawable, int x, int y, View view, float alpha) {
        Integer argb = null;
        // getCurrent resolves a state-list or similar drawable to the one now shown. Only plain
        // colour and gradient drawables give a colour; any other kind draws nothing.
        drawable = drawable == null ? null : drawable.getCurrent();
        if (drawable instanceof ColorDrawable) {
            argb = ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof GradientDrawable) {
            ColorStateList colors = ((GradientDrawable) drawable).getColor();
            // A gradient without a colour list draws nothing.
            argb = colors == null ? null : colors.getDefaultColor();
        }
        if (argb != null) {
            g.setColor(color(argb, alpha));
            g.fillRect(x, y, view.getWidth(), view.getHeight());
        }
    }

    private static Color color(int argb, float alpha) {
        // Each channel is masked out of the ARGB int and the alpha byte is scaled: 0x80FF0000 at
        // alpha 0.5 gives red 255 with alpha round(128 × 0.5) = 64.
        return new Color((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff, Math.round(((argb >>> 24) & 0xff) * alpha));
    }
}
