package cz.elmeren.cc.framework;

/**
 * A window of the framework: it gets the shared design and can be closed as if by the user.
 */
public interface CCWindow extends CCDesignTrait {

    /**
     * Closes the window as the user would.
     */
    void close();
}
