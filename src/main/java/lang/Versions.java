package lang;

public final class Versions {

    public static final Versions INSTANCE = new Versions();

    /**
     * Builds a new Version object on every call, while INSTANCE holds no state.
     */
    public static final Version version() {
        return new Version(2, 2, 21);
    }
}
