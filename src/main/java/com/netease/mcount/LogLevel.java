package com.netease.mcount;

/**
 * Log levels from quietest to most verbose: a configured level enables every level whose ordinal
 * is not above its own, so the declaration order is part of the contract.
 */
public enum LogLevel {
    /**
     * A new level goes in by verbosity, not simply at the end.
     */
    DISABLED, FATAL, ERROR, WARNING, INFO
}
