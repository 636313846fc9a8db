package braremex.sageras;

public class BoostFlags {
    /**
     * Fallback for boost_remote_enable until a config fetch has stored a value.
     */
    public static boolean defaultRemoteEnabled = false;
    public static boolean verbose = false;
}
