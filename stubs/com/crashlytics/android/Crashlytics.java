/*
 * Stand-in for the Crashlytics kit, which no registry here serves: a plain stand-in that reports
 * nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
