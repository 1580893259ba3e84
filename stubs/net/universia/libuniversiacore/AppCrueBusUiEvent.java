// Stand-in for the maker's library net.universia.libuniversiacore (not served): a UI event of its bus.
package net.universia.libuniversiacore;

import android.os.Bundle;

public class AppCrueBusUiEvent {
    private final String type;
    private final Bundle bundle;

    public AppCrueBusUiEvent(String type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    public String getType() { return type; }
    public Bundle getBundle() { return bundle; }
}
