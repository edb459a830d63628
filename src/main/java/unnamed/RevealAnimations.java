/*
 * Builds a circular reveal for a RevealWidget by playing two animators together. An ObjectAnimator
 * moves the widget's reveal property to the target centre and radius, while the platform circular
 * reveal clips the same view from its current radius to the target. The separate listener forwards
 * an animation's start and end to the widget's onRevealStart and onRevealEnd.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

public final class RevealAnimations {

    public static Animator createRevealAnimator(final RevealWidget revealView, float cx, float cy, float radius) {
        ObjectAnimator revealAnimator =
                ObjectAnimator.ofObject(
                        revealView,
                        RevealWidget.RevealProperty.CIRCULAR_REVEAL,
                        RevealWidget.RevealEvaluator.CIRCULAR_REVEAL,
                        new RevealWidget.RevealInfo[]{new RevealWidget.RevealInfo(cx, cy, radius)});

        // The start radius comes from the widget's current reveal info, so callers must set one
        // first; a null value throws IllegalStateException.
        RevealWidget.RevealInfo revealInfo = revealView.getRevealInfo();
        if (revealInfo == null) {
            throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
        }
        float startRadius = revealInfo.radius;

        // The widget must also be a View for this cast, and the centre is truncated to whole
        // pixels, so 10.7 becomes 10.
        Animator revealRadiusAnimator =
                ViewAnimationUtils.createCircularReveal(
                        (View) revealView, (int) cx, (int) cy, startRadius, radius);

        AnimatorSet revealSet = new AnimatorSet();

        revealSet.playTogether(revealAnimator, revealRadiusAnimator);
        return revealSet;
    }

    public static Animator.AnimatorListener createRevealListener(final RevealWidget revealView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                revealView.onRevealStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealView.onRevealEnd();
            }
        };
    }
}
