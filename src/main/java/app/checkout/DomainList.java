/*
 * An ordered list of Domain entries addressed by TLD. Lookups stop at the first entry whose TLD
 * matches, and a replacement keeps that entry's position.
 */
package app.checkout;

import de.valmetix.domain.check.classes.Domain;

import java.util.ArrayList;

public class DomainList extends ArrayList<Domain> {
	public int countLeadingValid() {
		int valid = 0;
		// Counts only the leading run: statuses 3, 1, 2 give 1, because the loop stops at the
		// first status below 2.
		for (int i = 0; (i < size() && get(i).getStatus() >= 2); i++) {
			valid++;
		}
		return valid;
	}

	protected int indexOfName(String name) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getTld().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null, and changes nothing, when no domain has the same TLD.
	 */
	public Domain removeDomain(Domain domain) {
		int idx = indexOfName(domain.getTld());
		return idx >= 0 ? remove(idx) : null;
	}

	public void replaceDomain(Domain domain) {
		int idx = indexOfName(domain.getTld());
		if (idx >= 0) {
			remove(idx);
			add(idx, domain);
		}
	}
}
