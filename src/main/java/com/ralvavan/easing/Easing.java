/*
 * Each enum constant overrides ease with its own formula, all mapping a time fraction in 0 to 1 to
 * a progress fraction.
 */
package com.ralvavan.easing;

/**
 * Easing curves: each maps the elapsed fraction of an animation (0 to 1) to the fraction of the
 * change to apply (0 at the start, 1 at the end).
 */
public enum Easing {

	LINEAR {
		@Override
		public float ease(float t) {
			return t;
		}
	},

	QUADRATIC_IN {
		@Override
		public float ease(float t) {
			return t * t;
		}
	},

	QUADRATIC_OUT {
		@Override
		public float ease(float t) {
			// Example: t = 0.5 gives 0.75, so the change is fast at first.
			return -t * (t - 2f);
		}
	},

	QUADRATIC_IN_OUT {
		@Override
		public float ease(float t) {
			// The two halves meet at t = 0.5, where both give 0.5.
			if (t < 0.5f)
				return 2f * t * t;
			return -2f * t * t + 4f * t - 1f;
		}
	},

	CUBIC_OUT {
		@Override
		public float ease(float t) {
			float u = t - 1f;
			// Example: t = 0.5 gives u = -0.5 and 1 - 0.125 = 0.875.
			return u * u * u + 1f;
		}
	};

	/**
	 * @param t elapsed fraction, from 0 to 1.
	 * @return the eased fraction, 0 for t = 0 and 1 for t = 1.
	 */
	public abstract float ease(float t);
}
