/*
 * Pairs a ResolveInfo with a float weight so entries can be sorted. compareTo, equals and hashCode
 * all use only the weight, not resolveInfo or owner.
 */
package com.mivorio.dev491009.app476806;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ResolveInfoWeight implements Comparable {
	/**
	 * The <code>ResolveInfo</code> of the activity.
	 */
	public final ResolveInfo resolveInfo;
	
	/**
	 * Weight of the activity. Useful for sorting.
	 */
	public float weight;
	
	final ActivityChooserModel owner;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param resolveInfo activity resolve info.
	 */
	public ResolveInfoWeight(ActivityChooserModel chooserModel, ResolveInfo resolveInfo) {
		owner = chooserModel;
		this.resolveInfo = resolveInfo;
	}
	
	@Override
	public final int compareTo(Object another) {
		final ResolveInfoWeight otherWeight = (ResolveInfoWeight) another;
		// Subtracting the int bit patterns orders by descending weight. For example, this 2.0
		// against another 1.0 gives a negative result, so the heavier entry sorts first.
		return Float.floatToIntBits(otherWeight.weight)
		- Float.floatToIntBits(this.weight);
	}
	
	@Override
	public final int hashCode() {
		return 31 + Float.floatToIntBits(weight);
	}
	
	@Override
	public final boolean equals(Object obj) {
		// Two instances with the same weight but different ResolveInfo are equal.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ResolveInfoWeight other = (ResolveInfoWeight) obj;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
			return false;
		}
		return true;
	}
	
	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// new BigDecimal prints the exact binary value: 0.1f appears as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}
}
