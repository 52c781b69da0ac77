package cz.elmeren.cc.oobe;

import java.util.function.Consumer;

/**
 * Something that an application needs before it runs, such as up-to-date account data.
 *
 * @see CCOOBE
 */
public abstract class CCOOBERequirement {

    protected final CCOOBE oobe;

    protected CCOOBERequirement(CCOOBE oobe) {
        this.oobe = oobe;
    }

    /**
     * Makes the requirement hold, usually through the OOBE's windows.
     * @param callback run once it holds
     */
    public abstract void resolve(Runnable callback);

    /**
     * Tells whether the requirement holds already.
     * @param callback receives the answer
     */
    public abstract void check(Consumer<Boolean> callback);
}
