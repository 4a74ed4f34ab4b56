/*
 * Single-method contract whose implementations perform a reset taking no arguments and returning
 * nothing.
 */
package lanvivel.commons.model;

public interface IFactoryReset {
    void reset();
}
