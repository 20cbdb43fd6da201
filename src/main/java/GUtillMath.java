import java.util.Random;

public final class GUtillMath {

	private static final Random random = new Random();

	/** a random int in [0, n) */
	public static final int rnd(int n) {
		return random.nextInt(n);
	}

	/** a random int in [from, to) */
	public static final int rnd_to(int from, int to) {
		return from + rnd(to - from);
	}

	/**
	 * Integer.MIN_VALUE has no positive int, so it comes back negative.
	 */
	public static final int abs(int value) {
		return (value < 0 ? -value : value);
	}
}
