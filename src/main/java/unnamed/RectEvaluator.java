/*
 * Interpolates each edge of a Rect linearly by the fraction t, truncating toward zero. For
 * example, left going from 0 to 10 at t = 0.25 gives 2, since 2.5 is truncated. When cachedRect is
 * set, that one object is overwritten and returned on every call.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator<Rect> {

    public Rect cachedRect;

    @Override
    public Rect evaluate(float t, Rect startValue, Rect endValue) {
        int left = startValue.left + (int) ((endValue.left - startValue.left) * t);
        int top = startValue.top + (int) ((endValue.top - startValue.top) * t);
        int right = startValue.right + (int) ((endValue.right - startValue.right) * t);
        int bottom = startValue.bottom + (int) ((endValue.bottom - startValue.bottom) * t);

        if (cachedRect == null) {
            return new Rect(left, top, right, bottom);
        } else {
            cachedRect.set(left, top, right, bottom);
            return cachedRect;
        }
    }
}
