package com.cyvelia.signalstrength;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import localserver.LocalServers;

/**
 * The start: runs the app as its user does, in its host here. Starts the stand-in servers, launches
 * the manifest's launcher activity, lets the app move on by itself, then carries out the steps given
 * in -Dsteps ("tap ID", "longpress ID", "text SHOWN TEXT", "allow", "deny", "back", "wait SECONDS",
 * separated by ";"),
 * printing the screen in front after each, and writes target/screen.png at the end.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServers.start();
        AppHost host = new AppHost();
        Activity splash = host.launch();
        System.out.print(host.screen());
        for (int waited = 0; host.top() == splash && waited < 30000; waited += 500) {
            host.run(500);
        }
        System.out.print(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String word = step.split(" ")[0];
            String rest = step.substring(word.length()).trim();
            System.out.println("> " + step);
            if (word.equals("tap")) {
                host.tap(rest);
            } else if (word.equals("longpress")) {
                host.longPress(rest);
            } else if (word.equals("text")) {
                host.tapText(rest);
            } else if (word.equals("allow") || word.equals("deny")) {
                host.answerPermissions(word.equals("allow"));
            } else if (word.equals("back")) {
                host.back();
            } else if (word.equals("wait")) {
                host.run((long) (Double.parseDouble(rest) * 1000));
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.print(host.screen());
        }
        if (host.top() != null) {
            View root = host.top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (host.dialog() != null) {
                View dialog = host.dialog().getWindow().getDecorView();
                canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/screen.png");
        }
    }
}
