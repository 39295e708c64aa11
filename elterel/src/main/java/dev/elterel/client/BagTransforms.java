package dev.elterel.client;

import dev.elterel.Pose;
import dev.elterel.Pose.Vector;

// Where the worn bag and its straps sit on the back; the right strap is the left one mirrored.
public final class BagTransforms {
    public enum Context { WORN, LEFT_STRAP, RIGHT_STRAP }

    private static final Vector ONE = new Vector(1, 1, 1);

    private BagTransforms() {}

    public static Pose get(Context context) {
        return switch (context) {
            case WORN -> new Pose(new Vector(-8, -12, 2), new Vector(0, 0, 0), ONE);
            case LEFT_STRAP -> new Pose(new Vector(-4, -12, -1), new Vector(10, 0, 5), ONE);
            case RIGHT_STRAP -> new Pose(new Vector(4, -12, -1), new Vector(10, 0, -5), ONE);
        };
    }

    public static boolean mirrored(Context context) { return context == Context.RIGHT_STRAP; }
}
