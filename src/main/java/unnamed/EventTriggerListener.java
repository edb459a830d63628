/*
 * Forwards a logged event to the host's listener as a trigger with code 2, but only when the
 * event's category is in the host's eventNames.
 */
package unnamed;

import android.os.Bundle;

public final class EventTriggerListener implements EventNotifier.Listener {
    public final EventTriggerRegistration host;

    @Override
    public final void onEventLogged(String name, String category, Bundle params, long unixtime) {
        // The match is made on the second argument, category, not on name.
        if (!host.eventNames.contains(category)) {
            return;
        }

        Bundle triggerBundle = new Bundle();
        triggerBundle.putString("events", EventNames.toTriggerName(category));

        EventTriggerRegistration.getListener(host).onMessageTriggered(2, triggerBundle);
    }

    public EventTriggerListener(EventTriggerRegistration host) {
        this.host = host;
    }
}
