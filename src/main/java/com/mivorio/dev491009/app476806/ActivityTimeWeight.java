/*
 * Immutable value pairing a ComponentName with a long time and a float weight, built from either
 * the component itself or its flattened string. Equality and hashing use all three fields,
 * comparing the weight by its float bit pattern, so two instances agree in equals and hashCode
 * exactly when every field matches.
 */
package com.mivorio.dev491009.app476806;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight
{
	public final ComponentName activity;
	public final long time;
	public final float weight;
	
	public ActivityTimeWeight(ComponentName activity, long time, float weight)
	{
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
	
	public ActivityTimeWeight(String activity, long time, float weight)
	{
		// unflattenFromString returns null for a string without a slash, leaving activity null, a
		// case equals and hashCode both handle.
		this(ComponentName.unflattenFromString(activity), time, weight);
	}
	
	@Override
	public final String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("[");
		sb.append( "; activity:" ).append( this.activity );
		sb.append( "; time:" ).append( this.time );
		// BigDecimal prints the float's exact binary value, so 0.1f appears as
		// 0.100000001490116119384765625.
		sb.append( "; weight:" ).append( new BigDecimal( this.weight ) );
		sb.append( "]" );
		
		return sb.toString();
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((activity == null) ? 0 : activity.hashCode());
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActivityTimeWeight other = (ActivityTimeWeight) obj;
		if (activity == null) {
			if (other.activity != null)
				return false;
		} else if (!activity.equals(other.activity))
			return false;
		if (time != other.time)
			return false;
		// Bit comparison treats NaN as equal to NaN but 0.0f as unequal to -0.0f, matching
		// hashCode.
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
			return false;
		return true;
	}
	
}
