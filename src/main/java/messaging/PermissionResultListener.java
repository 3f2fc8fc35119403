package messaging;

public interface PermissionResultListener {
    /**
     * The grantResults entries line up by index with permissions.
     */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
