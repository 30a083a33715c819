/*
 * Holds a single mutable boolean flag whose initial value comes from the constructor.
 */
package unnamed;

public final class BooleanState {

    public BooleanState(boolean enabled) {
		super();
		this.enabled = enabled;
	}

	public boolean enabled = false;

}
