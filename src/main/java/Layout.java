public final class Layout {

	public static final int[]	levelSizes	= { 10, 8, 5 };

	public static final int[]	levelSteps	= { 5, 4, 3 };

	/**
	 * Each span is 1 + size / step, which gives {3, 3, 2}.
	 */
	public static final int[]			levelSpans	= { 1 + levelSizes[0]
			/ levelSteps[0], 1 + levelSizes[1] / levelSteps[1],
			1 + levelSizes[2] / levelSteps[2] };

	public static final int[]	limits		= { 158, 153 };

	/**
	 * Twelve x, y pairs in pixels.
	 */
	public static final int[][]		slotPositions = {
			{ 16, 74 }, { 25, 65 }, { 48, 74 }, { 57, 65 }, { 80, 74 },
			{ 89, 65 }, { 16, 114 }, { 25, 105 }, { 48, 114 }, { 57, 105 },
			{ 80, 114 }, { 89, 105 },

	};
}
