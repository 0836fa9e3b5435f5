/*
 * Builds drawables for the media player's controls and bars. Three factories take their colours
 * from the FOOTER_RGBA value in the launcher config row, shifted with GraphicsHelper.getHsvChange.
 * They paint them on a ShapeDrawable with a PathShape, which scales the path's own width and
 * height to whatever bounds the drawable is given. The handle is a resource bitmap made partly
 * transparent.
 */
package com.zalralor.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.zalralor.app_39169.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerBuilder {
  public static BitmapDrawable newMediaPlayerHandle() {
    final BitmapDrawable handle = (BitmapDrawable) App.get().getResources().getDrawable(R.drawable.mp_playnub2x);
    // An alpha of 170 out of 255 leaves the handle about two thirds opaque.
    handle.setAlpha(170);

    return handle;
  }

  public static ShapeDrawable newProMediaPlayerButtonBackground() {
    final DataRow launcherRow = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);

    Path path = new Path();
    path.moveTo(0, 0);

    // The path is laid out in a 50 by 42 unit box, which PathShape scales to the bounds.
    float boxWidth = 100 * 0.5f;
    float boxHeight = 84 * 0.5f;

    float arrowBaseX = 35.0f;

    // Traces an arrow from (35, 0) to the tip at (48, 21), back to (35, 42), then along the bottom
    // and left edges to the origin.
    path.moveTo(arrowBaseX, 0.0f);
    path.lineTo(48.0f, 21.0f);
    path.lineTo(arrowBaseX, boxHeight);
    path.lineTo(0, boxHeight);
    path.lineTo(0, 0);
    path.close();

    ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, boxWidth,
        boxHeight));

    int lightColor = launcherRow.getInt(R.string.FOOTER_RGBA);
    lightColor = GraphicsHelper.getHsvChange(lightColor, 0.3f);

    int[] colors = {lightColor, GraphicsHelper.getHsvChange(lightColor, -0.3f)};
    // The shader draws in path units, so the gradient from y 0 to 50 runs past the 42-unit height.
    // At the bottom edge it is 42/50, or 84%, of the way to the second stop.
    LinearGradient linearGradient = new LinearGradient(boxWidth / 2, 0, boxWidth / 2, 50.0f, colors, null,
        Shader.TileMode.MIRROR);

    drawable.getPaint().setColor(lightColor);
    drawable.getPaint().setShader(linearGradient);

    return drawable;
  }

  public static ShapeDrawable newProTexturedBackground() {
    int screenWidth = Utils.getDeviceWidth();
    float frameHeight = 35.0f;

    int bgColor = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA);
    bgColor = GraphicsHelper.getHsvChange(bgColor, -0.1f);

    int pointColor = GraphicsHelper.getHsvChange(bgColor, 0.05f);

    // A 4 by 4 tile with dots at (0, 0) and (2, 2). REPEAT tiling turns it into a diagonal lattice
    // of dots, one every 2 px.
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(bgColor);

    Paint paint = new Paint();
    paint.setColor(pointColor);
    canvas.drawPoint(0, 0, paint);
    canvas.drawPoint(2, 2, paint);

    Shader textureShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT,
        Shader.TileMode.REPEAT);

    Path path = new Path();
    path.moveTo(0, 0);
    // The rectangle starts at the top right. It is as wide as the screen and 35 units high.
    path.moveTo(screenWidth, 0);
    path.lineTo(screenWidth, frameHeight);
    path.lineTo(0, frameHeight);
    path.lineTo(0, 0);
    path.close();

    ShapeDrawable drawable = new ShapeDrawable(new PathShape(path,
        screenWidth, frameHeight));

    drawable.getPaint().setColor(bgColor);
    drawable.getPaint().setShader(textureShader);

    return drawable;
  }

  public static ShapeDrawable newProPlainBackground() {
    DataRow launcherRow = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);
    float w = 45.0f;
    float h = 35.0f;

    Path path = new Path();
    path.moveTo(0, 0);
    path.lineTo(w, 0);
    path.lineTo(w, h);
    path.lineTo(0, h);
    path.lineTo(0, 0);
    path.close();

    ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, w, h));

    int lightColor = launcherRow.getInt(R.string.FOOTER_RGBA);
    lightColor = GraphicsHelper.getHsvChange(lightColor, 0.3f);

    int[] colors = {lightColor, GraphicsHelper.getHsvChange(lightColor, -0.3f)};
    // The gradient runs down the 45 by 35 box at x 25, from y 0 to 50, so the bottom edge is
    // 35/50, or 70%, of the way to the second stop.
    LinearGradient linearGradient = new LinearGradient(25.0f, 0, 25.0f,
        50.0f, colors, null, Shader.TileMode.MIRROR);

    drawable.getPaint().setColor(lightColor);
    drawable.getPaint().setShader(linearGradient);

    return drawable;
  }

}
