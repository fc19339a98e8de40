package resources;

public final class ResourceHolder {
    public static final Object value = new Object();
}
