/*
 * Covers an activity's layout with a full-size view painted with a launcher drawable, then fades
 * it out and detaches it. One shared instance keeps the current mask view between attachTo and
 * dismiss, so dismiss must follow attachTo on that same instance. The layout parameters depend on
 * the parent type: a FrameLayout is filled, a RelativeLayout gets a full-width strip pinned to its
 * bottom, and any other parent keeps the mask's own parameters.
 */
package app.info;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

public class LaunchMask {

    /**
     * The single instance holds the mask view, and through it the activity, until dismiss
     * finishes, which is why the static-field lint warning is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static LaunchMask INSTANCE = new LaunchMask();
    private View maskView;

    public static LaunchMask getInstance() {
        return INSTANCE;
    }

    public void attachTo(Activity activity, ViewGroup parent) {
        // Each call builds a new view and overwrites the field, so after two attaches dismiss only
        // fades the most recent one.
        maskView = createMaskView(activity);
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            parent.addView(maskView, lp);
        } else if (parent instanceof RelativeLayout) {
            // Inside a RelativeLayout the mask takes full width but only as much height as its
            // content, anchored by the bottom rule.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(maskView, lp);
        } else {
            // The no-params addView reuses the MATCH_PARENT params set in createMaskView,
            // converted by the parent if needed, so the mask still fills this parent.
            parent.addView(maskView);
        }
    }

    private View createMaskView(Activity activity) {
        RelativeLayout container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        container.setLayoutParams(containerParams);
        container.setBackgroundResource(R.drawable.launcher_mask);
        return container;
    }

    // Fades the mask out and removes it from its parent once the animation ends, then lets it go.
    public void dismiss() {
        // Returns early when nothing was attached or the mask is already out of the tree, so
        // repeated calls after removal do nothing.
        if (maskView == null || maskView.getParent() == null) {
            return;
        }
        maskView.animate().alpha(0f).setDuration(500L).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rechecked because the view may have been detached elsewhere during the 500 ms
                // fade.
                if (maskView != null && maskView.getParent() != null) {
                    ((ViewGroup) maskView.getParent()).removeView(maskView);
                }
                maskView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();
    }
}
