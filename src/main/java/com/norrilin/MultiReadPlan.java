/*
 * Groups several read plans into one and sums their weights into totalWeight when built. The
 * second constructor also hands its own weight to ReadPlan.
 */
package com.norrilin;

public class MultiReadPlan extends ReadPlan {
	ReadPlan[] plans;
	int totalWeight;

	public int Length() {
		return plans.length;
	}

	/**
	 * Returns null for an index out of range; a stored plan that is not a SimpleReadPlan throws
	 * ClassCastException.
	 */
	public SimpleReadPlan getSRPlan(int i) {
		return i < 0 || i >= plans.length ? null : (SimpleReadPlan) plans[i];
	}

	public MultiReadPlan(ReadPlan[] plans) {
		this.plans = plans;
		this.totalWeight = 0;
		for (ReadPlan r : this.plans) {
			totalWeight += r.weight;
		}
	}

	public MultiReadPlan(ReadPlan[] plans, int weight) {
		super(weight);
		this.plans = plans;
		this.totalWeight = 0;
		for (ReadPlan r : this.plans) {
			totalWeight += r.weight;
		}
	}

}
