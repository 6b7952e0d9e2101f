package ru.cyroza.notepad;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
