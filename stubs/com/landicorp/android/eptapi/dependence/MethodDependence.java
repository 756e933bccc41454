/*
 * Stand-in for the Landi EPT API's MethodDependence: the system modules (and versions) one API
 * method needs, read from the API's dependence XML by DefaultDependenceResolver. Its parent is the
 * class that declares the method; methods overloaded under one name are told apart by signature.
 */
package com.landicorp.android.eptapi.dependence;

public class MethodDependence extends Dependence {
    private String signature;

    public MethodDependence(String className, String methodName) {
        super("method", methodName);
        setParentName(className);
    }

    public boolean hasSignature() {
        return signature != null && signature.length() > 0;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
