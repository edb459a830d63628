package unnamed;

import androidx.activity.OnBackPressedDispatcher;

/**
 * Owner of an {@link OnBackPressedDispatcher}.
 */
public interface OnBackPressedOwner extends LifecycleProvider {
    /**
     * @return OnBackPressedDispatcher which receives back-pressed events
     */
    OnBackPressedDispatcher getOnBackPressedDispatcher();
}
