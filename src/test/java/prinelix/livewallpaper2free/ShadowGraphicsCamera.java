/*
 * Replaces android.graphics.Camera with plain Java math. Each rotate call multiplies a 3x3
 * row-major rotation matrix, save and restore keep copies on a stack, and getMatrix turns the
 * current rotation into a 2D perspective Matrix for a canvas.
 */
package prinelix.livewallpaper2free;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the system's 3D view camera, which Robolectric leaves without native code: the
 * rotations turn the z=0 plane and getMatrix projects it from 576 pixels away, as on a device.
 */
@Implements(Camera.class)
public class ShadowGraphicsCamera {
    private static final float DISTANCE = 576f;
    private float[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    /**
     * restore must pair with an earlier save, since ArrayDeque.pop throws NoSuchElementException
     * on an empty stack.
     */
    private final ArrayDeque<float[]> saved = new ArrayDeque<>();

    @Implementation
    protected void save() {
        saved.push(rotation.clone());
    }

    @Implementation
    protected void restore() {
        rotation = saved.pop();
    }

    @Implementation
    protected void rotateX(float deg) {
        double r = Math.toRadians(deg);
        turn(new float[] {1, 0, 0, 0, (float) Math.cos(r), (float) -Math.sin(r), 0, (float) Math.sin(r), (float) Math.cos(r)});
    }

    @Implementation
    protected void rotateY(float deg) {
        double r = Math.toRadians(deg);
        turn(new float[] {(float) Math.cos(r), 0, (float) Math.sin(r), 0, 1, 0, (float) -Math.sin(r), 0, (float) Math.cos(r)});
    }

    /** Positive degrees turn counter-clockwise on the screen. */
    @Implementation
    protected void rotateZ(float deg) {
        double r = Math.toRadians(deg);
        turn(new float[] {(float) Math.cos(r), (float) Math.sin(r), 0, (float) -Math.sin(r), (float) Math.cos(r), 0, 0, 0, 1});
    }

    @Implementation
    protected void getMatrix(Matrix matrix) {
        float[] r = rotation;
        // The third column is dropped because points lie in z=0. After rotateY(60), r[0]=0.5 and
        // r[6]≈-0.866, so x=100 maps to 50/(1-0.150)≈58.8.
        matrix.setValues(new float[] {r[0], r[1], 0, r[3], r[4], 0, r[6] / DISTANCE, r[7] / DISTANCE, 1});
    }

    private void turn(float[] m) {
        float[] out = new float[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    // Computes rotation times m, so with points as column vectors a later rotate
                    // call acts on them before earlier ones.
                    out[i * 3 + j] += rotation[i * 3 + k] * m[k * 3 + j];
                }
            }
        }
        rotation = out;
    }
}
