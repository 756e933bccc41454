/*
 * Stand-in for the Newland OpenAPI's CapabilityProvider: one service on the terminal that provides
 * a capability, as listed by the capability service.
 */
package com.newland.pospp.openapi.model;

public class CapabilityProvider implements IProvider {
    private String action;
    private String packageName;
    private String className;

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CapabilityProvider)) {
            return false;
        }
        CapabilityProvider other = (CapabilityProvider) o;
        return same(action, other.action) && same(packageName, other.packageName)
                && same(className, other.className);
    }

    @Override
    public int hashCode() {
        int h = action == null ? 0 : action.hashCode();
        h = 31 * h + (packageName == null ? 0 : packageName.hashCode());
        return 31 * h + (className == null ? 0 : className.hashCode());
    }

    @Override
    public String toString() {
        return "CapabilityProvider{action=" + action + ", package=" + packageName + ", class=" + className + "}";
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
