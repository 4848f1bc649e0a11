/*
 * Holds one snowflake's position, size, speed and rotation, and builds a randomised flake from a
 * bitmap. create picks a pixel width from dp limits and derives the height from the bitmap's
 * aspect ratio. It places the flake at a random x inside maxWidth and between one and two heights
 * above the top edge.
 */
package app.ui.effect.snow;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.valtemex.melody.utils.DisplayUtil;

import kotlin.random.Random;

public class Snowflake {
    public float rotation, rotationSpeed;

    public float posX, posY;

    public float speed;
    public int width;
    public int height;
    public int horizontalSpeed = 0;
    public Bitmap bitmap;
    public Matrix matrix;

    public static Snowflake create(Bitmap bitmap, int maxWidth, int sizeMin, int sizeRand) {
        Snowflake flake = new Snowflake();
        flake.matrix = new Matrix();
        // A zero argument falls back to a default: 3 dp minimum size, 18 dp random range.
        sizeRand = sizeRand == 0 ? 18 : sizeRand;
        int width = (int) (DisplayUtil.dp2px(sizeMin == 0 ? 3 : sizeMin) + (float) Math.random() * DisplayUtil.dp2px(sizeRand));
        flake.width = width;

        // Keeps the bitmap's aspect ratio; for example a 100×50 bitmap and width 20 give height
        // 10.
        flake.height = (int) (width * ((float) bitmap.getHeight() / bitmap.getWidth()));

        flake.posX = (float) Math.random() * (maxWidth - width);

        flake.posY = 0 - (flake.height + (float) Math.random() * flake.height);
        // nextInt(1, 5) returns 1 to 4, so a 20 px flake gets a speed of 70 to 130, and larger
        // flakes fall faster.
        flake.speed = 50 + width * Random.Default.nextInt(1, 5);
        // The starting angle falls in -90 to 90 degrees and the spin rate in -45 to 45 degrees per
        // second of animation.
        flake.rotation = (float) Math.random() * 180 - 90;
        flake.rotationSpeed = (float) Math.random() * 90 - 45;
        flake.bitmap = bitmap;
        return flake;
    }

    @Override
    public String toString() {
        return "Snow{" +
                "rotation=" + rotation +
                ", rotationSpeed=" + rotationSpeed +
                ", x=" + posX +
                ", y=" + posY +
                ", speed=" + speed +
                ", width=" + width +
                ", height=" + height +
                ", horizontalSpeed=" + horizontalSpeed +
                '}';
    }
}
