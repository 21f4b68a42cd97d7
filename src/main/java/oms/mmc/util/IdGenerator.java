/*
 * One shared Random serves every call; bound must be positive, because nextInt throws
 * IllegalArgumentException otherwise.
 */
package oms.mmc.util;

import java.util.Random;

/**
 * 随机编号（通知 id 等）
 */
public class IdGenerator {

    private static final Random RANDOM = new Random();

    /**
     * [0, bound) 内的随机数
     */
    public static int random(int bound) {
        return RANDOM.nextInt(bound);
    }

    public static int randomInt(int bound) {
        return random(bound);
    }
}
