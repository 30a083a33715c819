package unnamed;

import com.telink.bluetooth.light.AdvertiseDataFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of advertise data filters; the default chain holds only the filter from
 * AdvertiseFilters.create().
 */
public final class AdvertiseFilterChain {

	public static final AdvertiseFilterChain defaultChain;

	static {
		defaultChain = new AdvertiseFilterChain("Telink default filter chain")
				.addFilter(AdvertiseFilters.create());
	}


	public List<AdvertiseDataFilter> filters;

	public static AdvertiseFilterChain getDefault() {
		return defaultChain;
	}

	/**
	 * The name is not stored.
	 */
	public AdvertiseFilterChain(String name) {
		this.filters = new ArrayList<>();
	}

	/**
	 * Add a filter to a filter chain.
	 *
	 * @param filter filter to be added
	 * @return this instance, useful for method chaining
	 */
	public AdvertiseFilterChain addFilter(AdvertiseDataFilter filter) {
		synchronized (this) {
			filters.add(filter);
		}
		return this;
	}

	public Iterator<AdvertiseDataFilter> iterator() {
		synchronized (this) {
			// The lock covers creating the iterator only; a filter added while it is being walked
			// is not guarded here.
			return filters.iterator();
		}
	}

}
