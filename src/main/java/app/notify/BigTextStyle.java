package app.notify;

public final class BigTextStyle {
    public CharSequence bigText;
}
