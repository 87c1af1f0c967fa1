package be.jalrato.daisyonlineandroid.framework.core.permission;

/**
 * Classes that implement {@link Permissible} can ask permission to the user.
 * When permission is <b>granted</b> the {@link Runnable#run()} method will be called.
 * When permission is <b>denied</b> the {@link #denied()} method will be called.
 */
public interface Permissible extends Runnable
{
    /**
     * Specify which permission is required for interacting with this instance.
     */
    String getPermission();

    /**
     * Specify which rationale can be resolved to explain the user why access permission is required.
     * @return integer resource
     */
    int getRationale();

    /**
     * Permission request denied
     */
    void denied();
}
