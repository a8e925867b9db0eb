/*
 * One-method interface through which screens and handlers receive untyped data.
 */
package app.ui3;

public interface Callback {

    void handle(Object data);
}
