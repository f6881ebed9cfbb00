// Stand-in for the LinkedIn mobile SDK's Scope (the SDK is not served here): the permissions a
// sign-in asks for.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Scope {

    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission R_EMAILADDRESS = new LIPermission("r_emailaddress");

    private final Set<LIPermission> permissions;

    private Scope(LIPermission... permissions) {
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(permissions)));
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(permissions);
    }

    public boolean contains(LIPermission permission) {
        return permissions.contains(permission);
    }

    public static class LIPermission {

        private final String name;

        LIPermission(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
