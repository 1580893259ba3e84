// Stand-in for the maker's library net.universia.libuniversiacore (not served): its app event bus, on greenrobot EventBus.
package net.universia.libuniversiacore;

import org.greenrobot.eventbus.EventBus;

public final class AppCrueBus {
    private AppCrueBus() {}

    public static void postEvent(Object event) { EventBus.getDefault().post(event); }
}
