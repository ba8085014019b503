package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static final Random random = new Random();

    /** A number in [0, n). */
    public static int nextInt(int n){
        return random.nextInt(n);
    }

    /** A number in [a, b). */
    public static int nextIntInRange(int a, int b){
        return a + random.nextInt(b - a);
    }
}
