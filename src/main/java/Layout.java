/**
 * Holds constant tables: two three-entry tables of flight frames and deal pauses that are used at
 * the same index, the slot counts derived from them, two limits, and twelve x,y slot positions set
 * out as six pairs across two rows.
 */
public final class Layout {

	public static final int[]	flightFrames	= { 10, 8, 5 };

	public static final int[]	dealPauses	= { 5, 4, 3 };

	/**
	 * Each count is 1 + frames / pause, which gives {3, 3, 2}.
	 */
	public static final int[]			flightSlots	= { 1 + flightFrames[0]
			/ dealPauses[0], 1 + flightFrames[1] / dealPauses[1],
			1 + flightFrames[2] / dealPauses[2] };

	public static final int[]	limits		= { 158, 153 };

	public static final int[][]		slotPositions = {
			{ 16, 74 }, { 25, 65 }, { 48, 74 }, { 57, 65 }, { 80, 74 },
			{ 89, 65 }, { 16, 114 }, { 25, 105 }, { 48, 114 }, { 57, 105 },
			{ 80, 114 }, { 89, 105 },

	};
}
