/*
 * Runs one step of a permission request through the shared builder. requestPermissions unions the
 * builder's already-granted permissions with the given ones and asks the builder to request that
 * set, or finishes at once if it is empty. requestMissingPermissions checks each of the builder's
 * permissions and records granted ones on the builder. With none denied it finishes; otherwise it
 * either passes the denied list to a rationale callback a single time or asks the builder to
 * request the full list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final 
class PermissionRequestor extends BasePermissionRequestor {
    public PermissionRequestor(@NeverNull PermissionBuilder permissionBuilder) {
        super(permissionBuilder);
        NullChecks.checkNotNullParameter(permissionBuilder, "permissionBuilder");
    }

    @Override
    public void requestPermissions(@NeverNull List<String> permissions) {
        NullChecks.checkNotNullParameter(permissions, "permissions");
        // Building a set drops names that are both already granted and requested again.
        Set finalPermissions = new HashSet(this.permissionBuilder.granted);
        finalPermissions.addAll(permissions);
        if (!finalPermissions.isEmpty()) {
            PermissionBuilder builder = this.permissionBuilder;
            builder.requestPermissionsFor(finalPermissions, this);
        } else {
            this.finish();
        }

    }

    @Override
    public void requestMissingPermissions() {
        // Collects only permissions not yet granted; granted ones are added to the builder's
        // granted collection as a side effect.
        List<String> deniedPermissions = new ArrayList<>();
        Iterator iterator = this.permissionBuilder.permissions.iterator();

        while(iterator.hasNext()) {
            String s = (String)iterator.next();
            boolean granted = PermissionRequester.isPermissionGranted(this.permissionBuilder.getContext(), s);
            if (granted) {
                PermissionBuilder builder = this.permissionBuilder;
                builder.granted.add(s);
            } else {
                deniedPermissions.add(s);
            }
        }

        if (deniedPermissions.isEmpty()) {
            this.finish();
        } else {
            PermissionBuilder builder = this.permissionBuilder;
            // Explain the denied permissions once through a callback before asking again
            if (builder.showRationale && (builder.rationaleCallback != null || this.permissionBuilder.rationaleRetryCallback != null)) {
                PermissionBuilder it = this.permissionBuilder;
                // Clearing the flag means a later call goes straight to the request branch instead
                // of showing the rationale again.
                it.showRationale = false;
                it.deniedPermissions.addAll(deniedPermissions);
                // When both callbacks are set, the retry callback wins and the plain one is not
                // called.
                if (this.permissionBuilder.rationaleRetryCallback != null) {
                    RationaleRetryCallback retryCallback = this.permissionBuilder.rationaleRetryCallback;
                    NullChecks.checkNotNull(retryCallback);
                    retryCallback.onRationale(this.getContext(), deniedPermissions, true);
                } else {
                    RationaleCallback callback = this.permissionBuilder.rationaleCallback;
                    NullChecks.checkNotNull(callback);
                    callback.onRationale(this.getContext(), deniedPermissions);
                }
            } else {
                PermissionBuilder requestBuilder = this.permissionBuilder;
                // The request covers every permission in the builder's list, not only the denied
                // ones.
                requestBuilder.requestPermissionsFor(requestBuilder.permissions, this);
            }

        }
    }

}
