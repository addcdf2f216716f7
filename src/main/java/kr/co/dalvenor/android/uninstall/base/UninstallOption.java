package kr.co.dalvenor.android.uninstall.base;

/**
 * Marker interface for options applied to an uninstall step.
 */
public interface UninstallOption {}
