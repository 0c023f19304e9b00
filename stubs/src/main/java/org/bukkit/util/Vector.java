// Paper API stand-in (see README).
package org.bukkit.util;

public class Vector {

    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public Vector normalize() { return multiply(1.0 / Math.sqrt(lengthSquared())); }
    @Override public Vector clone() { return new Vector(x, y, z); }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }
}
