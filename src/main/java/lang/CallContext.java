/*
 * Declares read access to a value together with whether it is initialized.
 */
package lang;

public interface CallContext {

    Object getValue();

    boolean isInitialized();
}
