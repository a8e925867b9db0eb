/*
 * Single-method callback that receives one untyped event payload, which each implementer casts
 * itself.
 */
package app.ui;

public interface ActionHandler {

	void handleEvent(Object o);
}
