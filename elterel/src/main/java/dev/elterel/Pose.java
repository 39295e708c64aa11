package dev.elterel;

/** Offset in sixteenths of a block, rotation in degrees about X, Y and Z, then scale. */
public record Pose(Vector offset, Vector rotation, Vector scale) {
    public record Vector(float x, float y, float z) {}
}
