/*
 * Compile-time switch for verbose download logging, set to false here.
 */
package com.valdanor.pinduoduo.downloads.provider;

final class Constants {

    static final boolean LOG_VERBOSE = false;
}
