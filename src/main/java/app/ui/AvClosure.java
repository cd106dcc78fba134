package app.ui;

public final class AvClosure {
}
