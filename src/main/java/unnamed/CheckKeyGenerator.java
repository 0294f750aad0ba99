/*
 * Draws handshake challenges from a SecureRandom that each generator keeps for its lifetime.
 */
package unnamed;

import java.security.SecureRandom;

/** Makes the challenge of the camera's 9999 handshake. */
public class CheckKeyGenerator {
    private final SecureRandom random = new SecureRandom();

    /** A non-negative int; the camera must answer with its decimal text under the shared key. */
    public int generateKey() {
        // The bound is exclusive, so results run from 0 to Integer.MAX_VALUE minus one and are
        // never negative.
        return random.nextInt(Integer.MAX_VALUE);
    }
}
